// Stand-in for MMNM's mod entry point: register() hooks MMNM's own listeners on the Forge bus (its commands, the
// per-tick restoration of every protected area, running block queues, ability ticking, the player damage and death
// flags of protected areas, the client's protection view), its network channel and blocks. It runs once: when the host
// constructs this @Mod class, or when the host calls register() itself, before the server starts.
package xyz.pixelatedw.mineminenomi;

import java.util.ArrayList;
import java.util.Optional;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.blockgen.BlockQueue;
import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.commands.AbilityCommand;
import xyz.pixelatedw.mineminenomi.commands.AbilityProtectionCommand;
import xyz.pixelatedw.mineminenomi.config.SystemConfig;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;
import xyz.pixelatedw.mineminenomi.handlers.protection.AbilityProtectionHandler;
import xyz.pixelatedw.mineminenomi.init.ModBlocks;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;

@Mod(ModMain.MOD_ID)
public class ModMain {
    public static final String MOD_ID = "mineminenomi";

    private static boolean registered;

    public ModMain() {
        register();
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        ModNetwork.init();
        ModBlocks.init();
        MinecraftForge.EVENT_BUS.register(ModMain.class);
        MinecraftForge.EVENT_BUS.register(AbilityProtectionHandler.class);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    // /abilityprotection and /ability at the top level, and under /mmnm when the master command is on.
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(AbilityProtectionCommand.create());
        dispatcher.register(AbilityCommand.create());
        if (SystemConfig.MASTER_COMMAND.get()) {
            dispatcher.register(Commands.m_82127_("mmnm").then(AbilityProtectionCommand.create()).then(AbilityCommand.create()));
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        ProtectedAreasData.get(level).restoreAll(level);
        BlockQueue.tickAll(level);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        AbilityCapability.get(event.player).ifPresent(data -> {
            for (IAbility ability : new ArrayList<>(data.getEquippedAbilities())) {
                ability.tick(event.player);
            }
        });
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity() instanceof Player player && areaAt(player).map(area -> !area.canHurtPlayers()).orElse(false)) {
            event.setCanceled(true);
        }
    }

    // Where death is off, a player who would die is left at half a heart instead.
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player && areaAt(player).map(area -> !area.canDie()).orElse(false)) {
            event.setCanceled(true);
            player.m_21153_(1.0F);
        }
    }

    private static Optional<ProtectedArea> areaAt(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return Optional.empty();
        }
        BlockPos pos = entity.m_20183_();
        return ProtectedAreasData.get(level).getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }
}

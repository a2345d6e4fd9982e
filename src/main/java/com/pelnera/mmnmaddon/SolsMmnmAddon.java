/*
 * Bootstraps the addon: the constructor registers the common config file, sets up networking, adds
 * the HUD overlay registration to the mod bus on the client only, and puts six handler classes on
 * the Forge event bus. The class also listens on the Forge bus itself. When the server shuts down
 * it stops the snapshot manager. When commands are registered it adds abprotect at the root and,
 * if the mod's master command option is on, under an mmnm root node as well.
 */
package com.pelnera.mmnmaddon;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.pelnera.mmnmaddon.client.ProtectedSiteHudOverlay;
import com.pelnera.mmnmaddon.commands.ImprovedAbilityProtectionCommand;
import com.pelnera.mmnmaddon.config.SolsMmnmAddonConfig;
import com.pelnera.mmnmaddon.handler.AbilityBlacklistVisualHandler;
import com.pelnera.mmnmaddon.handler.CartAddonGuraDebrisHandler;
import com.pelnera.mmnmaddon.handler.ProtectedSiteEntityHandler;
import com.pelnera.mmnmaddon.handler.ProtectedSiteHudHandler;
import com.pelnera.mmnmaddon.handler.ProtectedSitePlayerMiningHandler;
import com.pelnera.mmnmaddon.network.SolsMmnmAddonNetwork;
import com.pelnera.mmnmaddon.snapshot.ProtectedSiteSnapshotManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import xyz.pixelatedw.mineminenomi.config.SystemConfig;

@Mod(SolsMmnmAddon.MOD_ID)
@Mod.EventBusSubscriber(modid = SolsMmnmAddon.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SolsMmnmAddon
{
    public static final String MOD_ID = "solsmmnmaddon";

    public static final Logger LOGGER = LogManager.getLogger("Sol's MMNM Addon");

    public SolsMmnmAddon()
    {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SolsMmnmAddonConfig.SPEC, "solsmmnmaddon-common.toml");
        SolsMmnmAddonNetwork.register();
        // The nested lambda is only run on the client, so the client-only overlay class is never
        // touched on a dedicated server. The listener goes on the mod bus because overlay
        // registration events fire there, not on the Forge bus.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FMLJavaModLoadingContext.get().getModEventBus().addListener(ProtectedSiteHudOverlay::register));

        // Passing classes rather than instances registers only their static event methods.
        MinecraftForge.EVENT_BUS.register(ProtectedSiteHudHandler.class);
        MinecraftForge.EVENT_BUS.register(AbilityBlacklistVisualHandler.class);
        MinecraftForge.EVENT_BUS.register(ProtectedSiteEntityHandler.class);
        MinecraftForge.EVENT_BUS.register(ProtectedSitePlayerMiningHandler.class);
        MinecraftForge.EVENT_BUS.register(ProtectedSiteSnapshotManager.class);
        MinecraftForge.EVENT_BUS.register(CartAddonGuraDebrisHandler.class);

        LOGGER.info("Sol's MMNM Addon 0.28 loaded");
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event)
    {
        ProtectedSiteSnapshotManager.stop(event.getServer());
    }

    /**
     * Low priority runs this after listeners at normal priority on the same event have registered
     * their commands.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRegisterCommands(RegisterCommandsEvent event)
    {
        // The root /abprotect is always registered, whatever the master command option says.
        event.getDispatcher().register(ImprovedAbilityProtectionCommand.create("abprotect"));

        if (SystemConfig.MASTER_COMMAND.get())
        {
            // Registering a root literal named mmnm makes Brigadier merge this child into any
            // existing mmnm tree rather than replace that tree.
            LiteralArgumentBuilder<CommandSourceStack> master = Commands.m_82127_("mmnm");
            master.then(ImprovedAbilityProtectionCommand.create("abprotect"));
            event.getDispatcher().register(master);
        }

        LOGGER.info("Registered improved /abprotect command and adapted MMNM /abilityprotection command");
    }
}

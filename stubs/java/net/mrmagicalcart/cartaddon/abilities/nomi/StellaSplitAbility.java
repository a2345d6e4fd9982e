// Stand-in for cartaddon's net.mrmagicalcart.cartaddon.abilities.nomi.StellaSplitAbility: using it readies a split;
// the next block the player right-clicks is cut away 5 blocks deep into the clicked face (through MMNM's NuWorld).
// onRightClickBlock is the Forge listener the project's CartAddonStellaSplitAbilityMixin hooks. Plain own code.
package net.mrmagicalcart.cartaddon.abilities.nomi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.mrmagicalcart.cartaddon.CartAddonMod;

import xyz.pixelatedw.mineminenomi.api.NuWorld;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;

public class StellaSplitAbility extends Ability {
    private static final int DEPTH = 5;

    private boolean ready;

    public StellaSplitAbility(AbilityCore<StellaSplitAbility> core) {
        super(core);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        this.ready = true;
    }

    public boolean isReady() {
        return this.ready;
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        if (level.m_5776_()) {
            return;
        }
        StellaSplitAbility ability = AbilityCapability.get(player).map(data -> data.getEquippedAbility(CartAddonMod.STELLA_SPLIT)).orElse(null);
        if (ability == null || !ability.ready) {
            return;
        }
        ability.ready = false;
        Direction into = event.getFace().m_122424_();
        BlockPos pos = event.getPos();
        for (int i = 0; i < DEPTH; i++) {
            NuWorld.setBlockState(level, pos, Blocks.f_50016_.m_49966_(), 3, BlockProtectionRule.DEFAULT);
            pos = pos.m_121945_(into);
        }
        event.setCanceled(true);
    }
}

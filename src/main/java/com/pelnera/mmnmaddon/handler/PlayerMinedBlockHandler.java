/*
 * Records the positions of blocks broken inside protected areas that allow both destroying and
 * restoring blocks and have mined-block drops turned on. The break event is handled at the lowest
 * priority and skipped when it is already canceled, so only breaks that other listeners let
 * through reach PlayerMinedBlockTracker.remember.
 */
package com.pelnera.mmnmaddon.handler;

import com.pelnera.mmnmaddon.SolsMmnmAddon;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData;
import com.pelnera.mmnmaddon.protection.PlayerMinedBlockTracker;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

@Mod.EventBusSubscriber(modid = SolsMmnmAddon.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerMinedBlockHandler {
    private PlayerMinedBlockHandler() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Non-server levels are ignored because protected-area data is read from the ServerLevel.
        if (!(event.getLevel() instanceof ServerLevel level) || event.isCanceled()) {
            return;
        }
        Optional<ProtectedArea> areaOptional = ProtectedAreasData.get(level).getProtectedArea(
                event.getPos().m_123341_(),
                event.getPos().m_123342_(),
                event.getPos().m_123343_());
        // Breaks outside every protected area are not recorded.
        if (areaOptional.isEmpty()) {
            return;
        }

        ProtectedArea area = areaOptional.get();
        // All three conditions must hold; the drops setting is looked up by the area's label in
        // the addon's per-level data.
        if (!area.canDestroyBlocks() || !area.canRestoreBlocks() || !AbilityProtectionAreaPropsData.get(level).isMinedBlockDropsEnabled(area.getLabel())) {
            return;
        }

        PlayerMinedBlockTracker.remember(level, event.getPos());
    }
}

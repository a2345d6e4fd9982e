/*
 * Server-side listeners, each registered at HIGHEST priority, that block world changes touching
 * positions the snapshot manager has restore-locked. For player actions they also apply each
 * protected area's player-building setting. The restore lock is checked before the area rule
 * everywhere both appear, and a locked position is cancelled before the area is looked up. Locks
 * cover breaking, placing, clicks, neighbour updates and piston moves. The building rule covers
 * breaking, player placement and bucket use.
 */
package com.pelnera.mmnmaddon.handler;

import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData;
import com.pelnera.mmnmaddon.snapshot.ProtectedSiteSnapshotManager;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

public final class ProtectedSitePlayerMiningHandler {
    /**
     * Block id that the break handler exempts from the area building rule, but not from the
     * restore lock.
     */
    private static final ResourceLocation WANTED_POSTER_PACKAGE = new ResourceLocation("mineminenomi", "wanted_poster_package");

    private ProtectedSitePlayerMiningHandler() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (ProtectedSiteSnapshotManager.get(level.m_7654_()).isRestoreLocked(level, event.getPos())) {
            event.setCanceled(true);
            return;
        }
        // A wanted poster package can be broken even in an area with building disabled, once the
        // lock check above has passed.
        if (isWantedPosterPackage(level, event.getPos())) {
            return;
        }

        Optional<ProtectedArea> area = ProtectedAreasData.get(level).getProtectedArea(
                event.getPos().m_123341_(), event.getPos().m_123342_(), event.getPos().m_123343_());
        // A break outside any area is not cancelled by this step.
        if (area.isPresent() && !AbilityProtectionAreaPropsData.get(level).isPlayerBuildingAllowed(area.get().getLabel())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (ProtectedSiteSnapshotManager.get(level.m_7654_()).isRestoreLocked(level, event.getPos())) {
            event.setCanceled(true);
            return;
        }
        // Non-player placements return here, so only the restore lock applies to them, not the
        // building rule.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Optional<ProtectedArea> area = ProtectedAreasData.get(level).getProtectedArea(
                event.getPos().m_123341_(), event.getPos().m_123342_(), event.getPos().m_123343_());
        if (area.isPresent() && !AbilityProtectionAreaPropsData.get(level).isPlayerBuildingAllowed(area.get().getLabel())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos clicked = event.getPos();
        Direction face = event.getFace();
        // A null face falls back to the clicked block, so the adjacent check then repeats the
        // clicked one.
        BlockPos adjacent = face == null ? clicked : clicked.m_121945_(face);
        ProtectedSiteSnapshotManager snapshots = ProtectedSiteSnapshotManager.get(level.m_7654_());
        // Checks both the clicked block and its neighbour on the clicked face, since use on a face
        // can act on that neighbour. A hit denies block use and item use and also cancels the
        // event.
        if (snapshots.isRestoreLocked(level, clicked) || snapshots.isRestoreLocked(level, adjacent)) {
            event.setUseBlock(Event.Result.DENY);
            event.setUseItem(Event.Result.DENY);
            event.setCanceled(true);
            return;
        }

        // Only bucket items face the area building rule in this handler.
        if (!(event.getItemStack().m_41720_() instanceof BucketItem)) {
            return;
        }

        // Only item use is denied, so the clicked block's own interaction can still run.
        if (isBuildingDisabled(level, clicked) || isBuildingDisabled(level, adjacent)) {
            event.setUseItem(Event.Result.DENY);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (ProtectedSiteSnapshotManager.get(level.m_7654_()).isRestoreLocked(level, event.getPos())) {
            event.setCanceled(true);
            event.setUseBlock(Event.Result.DENY);
            event.setUseItem(Event.Result.DENY);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ProtectedSiteSnapshotManager snapshots = ProtectedSiteSnapshotManager.get(level.m_7654_());
        // Cancels an update from a locked position and any update toward a locked neighbour among
        // the notified sides, so updates do not cross into or out of a locked position.
        if (snapshots.isRestoreLocked(level, event.getPos())) {
            event.setCanceled(true);
            return;
        }
        for (Direction direction : event.getNotifiedSides()) {
            if (snapshots.isRestoreLocked(level, event.getPos().m_121945_(direction))) {
                event.setCanceled(true);
                return;
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPistonMove(PistonEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ProtectedSiteSnapshotManager snapshots = ProtectedSiteSnapshotManager.get(level.m_7654_());
        // Checks the piston position and its face offset first. Then, only when the resolver
        // exists and m_60422_() holds, it checks each position in m_60436_() with its neighbours
        // both ways along the direction, and each position in m_60437_().
        if (snapshots.isRestoreLocked(level, event.getPos()) || snapshots.isRestoreLocked(level, event.getFaceOffsetPos())) {
            event.setCanceled(true);
            return;
        }
        PistonStructureResolver resolver = event.getStructureHelper();
        if (resolver == null || !resolver.m_60422_()) {
            return;
        }
        for (BlockPos pos : resolver.m_60436_()) {
            if (snapshots.isRestoreLocked(level, pos)
                    || snapshots.isRestoreLocked(level, pos.m_121945_(event.getDirection()))
                    || snapshots.isRestoreLocked(level, pos.m_121945_(event.getDirection().m_122424_()))) {
                event.setCanceled(true);
                return;
            }
        }
        for (BlockPos pos : resolver.m_60437_()) {
            if (snapshots.isRestoreLocked(level, pos)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * True for a locked position, or for one inside an area where player building is not allowed.
     * An unlocked position outside every area gives false.
     */
    private static boolean isBuildingDisabled(ServerLevel level, BlockPos pos) {
        if (ProtectedSiteSnapshotManager.get(level.m_7654_()).isRestoreLocked(level, pos)) {
            return true;
        }
        Optional<ProtectedArea> area = ProtectedAreasData.get(level).getProtectedArea(
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return area.isPresent() && !AbilityProtectionAreaPropsData.get(level).isPlayerBuildingAllowed(area.get().getLabel());
    }

    /**
     * Compares the registry key of the block at pos, so every state of that block matches.
     */
    private static boolean isWantedPosterPackage(ServerLevel level, BlockPos pos) {
        return WANTED_POSTER_PACKAGE.equals(ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_()));
    }
}

/*
 * Forge event handlers that make explosion and falling-block damage inside restorable protected
 * areas reversible. On detonation, blocks and entities that an area or an ability's no-grief rule
 * protects are taken out of the explosion's lists. Hanging entities are saved into
 * PENDING_HANGING_RESTORES. Each remaining block, the falling column above it and its
 * support-dependent neighbours are written into an area's restoration map. Falling block entities
 * get their origin area and dimension in persistent data, so that onFallingBlockPlace can queue
 * the landing spot in that area, or undo a landing outside it from OUTSIDE_LANDING_BASELINES; item
 * entities spawning beside queued positions are cancelled, and the end-of-tick handler prunes
 * baselines and respawns saved hanging entities.
 */
package com.pelnera.mmnmaddon.handler;

import com.pelnera.mmnmaddon.SolsMmnmAddon;
import com.pelnera.mmnmaddon.compat.MmnmCompatibility;
import com.pelnera.mmnmaddon.mixin.AbilityExplosionAccessor;
import com.pelnera.mmnmaddon.protection.AbilityContainerRestoration;
import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;
import com.pelnera.mmnmaddon.protection.BlockEntityRestoreHelper;
import com.pelnera.mmnmaddon.snapshot.ProtectedSiteSnapshotManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityExplosion;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.config.ServerConfig;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

/**
 * Queues explosion damage inside protected areas for restoration, suppresses drops of queued blocks,
 * and prevents blocks from permanently landing outside protected zones after ability-driven gravity.
 */
@Mod.EventBusSubscriber(modid = SolsMmnmAddon.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BlockRestorationHandler {

    /**
     * Persistent-data key on a falling block entity holding the label of its origin area; written
     * by onEntityJoin and onTaktBlockLift and read by onFallingBlockPlace.
     */
    private static final String NBT_ORIGIN_AREA_LABEL = "solsmmnmaddon.originAreaLabel";
    /**
     * Dimension id stored beside the area label; onFallingBlockPlace ignores a landing whose level
     * id differs from it.
     */
    private static final String NBT_ORIGIN_DIMENSION  = "solsmmnmaddon.originDimension";
    /**
     * Item entities whose persistent data has this boolean set skip drop suppression in
     * onEntityJoin.
     */
    public static final String NBT_PLAYER_MINED_DROP = "solsmmnmaddon.playerMinedDrop";

    /**
     * Holds pending hanging entity restores per dimension: (area label, NBT, attachment pos, timestamp)
     * These are re-spawned when the supporting block returns (restoration) AND the player leaves the area.
     */
    private static final Map<String, List<PendingHangingRestore>> PENDING_HANGING_RESTORES = new HashMap<>();

    /**
     * One saved hanging entity; timestamp is the level game time at capture and is compared with
     * the grace time in onLevelTick, and attachmentPos is the block that must exist again before
     * respawn.
     */
    private static final class PendingHangingRestore {
        private final String areaLabel;
        private final CompoundTag entityTag;
        private final BlockPos attachmentPos;
        private final long timestamp;

        private PendingHangingRestore(String areaLabel, CompoundTag entityTag, BlockPos attachmentPos, long timestamp) {
            this.areaLabel = areaLabel;
            this.entityTag = entityTag;
            this.attachmentPos = attachmentPos;
            this.timestamp = timestamp;
        }
    }

    /**
     * Records what occupied a landing position before a falling block first landed there, plus the
     * last tick a landing touched it; entries expire after OUTSIDE_BASELINE_TTL_TICKS of no
     * landings.
     */
    private static final class OutsideLandingBaseline {
        private final BlockSnapshot snapshot;
        private long lastSeenTick;

        private OutsideLandingBaseline(BlockSnapshot snapshot, long lastSeenTick) {
            this.snapshot = snapshot;
            this.lastSeenTick = lastSeenTick;
        }

        /**
         * lastSeenTick starts at the creation tick, so a new baseline lives at least one full TTL.
         */
        private static OutsideLandingBaseline fromSnapshot(BlockSnapshot snapshot, long tick) {
            return new OutsideLandingBaseline(snapshot, tick);
        }

        /**
         * Refreshed on each later landing at the same position, which keeps a position that is hit
         * repeatedly from expiring.
         */
        private void touch(long tick) {
            this.lastSeenTick = tick;
        }

        private BlockState getState() {
            return this.snapshot.getReplacedBlock();
        }

        /**
         * Returns null when the snapshot carries no tag, which makes restoreBaselineImmediately
         * skip block-entity restore.
         */
        private CompoundTag getTagCopy() {
            var tag = this.snapshot.getTag();
            return tag == null ? null : tag.m_6426_();
        }

        /**
         * Drives both the baseline replacement rule in getOrCreateLandingBaseline and
         * shouldPreserveTrackedAirBaseline.
         */
        private boolean isAirBaseline() {
            return this.getState().m_60795_();
        }
    }

    /**
     * World-position baseline cache for temporary "landed outside protection" corrections.
     */
    private static final Map<String, Map<BlockPos, OutsideLandingBaseline>> OUTSIDE_LANDING_BASELINES = new HashMap<>();
    /**
     * Pruning drops a baseline when now minus lastSeenTick exceeds this.
     */
    private static final long OUTSIDE_BASELINE_TTL_TICKS = 600L; // 30s

    /**
     * HIGHEST priority lets the affected lists be filtered before lower-priority listeners see
     * them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level rawLevel = event.getLevel();
        if (rawLevel.m_5776_()) {
            return;
        }
        ServerLevel level = (ServerLevel) rawLevel;
        ProtectedAreasData worldData = ProtectedAreasData.get(level);
        List<BlockPos> affectedBlocks = event.getAffectedBlocks();
        // Decides, per queued block, whether AbilityContainerRestoration also captures container
        // contents.
        boolean abilityCaused = event.getExplosion() instanceof AbilityExplosion;

        // Protection filtering runs first, so blocks it removes are neither destroyed nor queued,
        // and protected hanging entities never reach the capture step below.
        applyBlockProtectionRules(level, worldData, affectedBlocks, event.getExplosion());
        applyEntityProtectionRules(worldData, event.getAffectedEntities());

        // Entity filtering has already run, so an empty block list only skips the restoration
        // work.
        if (affectedBlocks.isEmpty()) {
            return;
        }

        // Coordinates are cast to int, which truncates toward zero, e.g. x = -0.5 looks up column
        // 0 rather than -1.
        Vec3 explosionPos = event.getExplosion().getPosition();
        Optional<ProtectedArea> centerArea = worldData.getProtectedArea(
                (int) explosionPos.f_82479_,
                (int) explosionPos.f_82480_,
                (int) explosionPos.f_82481_);

        // Insertion order matters: the centre's area is added first and so wins ties in
        // findNearestArea.
        LinkedHashSet<ProtectedArea> involvedAreas = new LinkedHashSet<>();
        if (centerArea.isPresent()) {
            ProtectedArea area = centerArea.get();
            if (area.canDestroyBlocks() && area.canRestoreBlocks()) {
                involvedAreas.add(area);
            }
        }

        // Inside a restorable area, a block that isBlockInWater reports is taken out of the
        // explosion's own list and left standing; other blocks add their area. Blocks in areas
        // that cannot both destroy and restore stay in the list but add no area.
        Iterator<BlockPos> affectedIter = affectedBlocks.iterator();
        while (affectedIter.hasNext()) {
            BlockPos pos = affectedIter.next();
            Optional<ProtectedArea> atPos = worldData.getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (atPos.isPresent()) {
                ProtectedArea area = atPos.get();
                if (area.canDestroyBlocks() && area.canRestoreBlocks()) {
                    if (isBlockInWater(level, pos)) {
                        affectedIter.remove();
                    } else {
                        involvedAreas.add(area);
                    }
                }
            }
        }

        // With no restorable area involved the explosion goes ahead unchanged and nothing is
        // queued.
        if (involvedAreas.isEmpty()) {
            return;
        }

        // Hanging entities (paintings/item frames) are captured here and respawned later,
        // once their supporting block is back and no player is nearby.
        captureHangingEntitiesForRestoration(level, worldData, involvedAreas, event.getAffectedEntities());

        // Shared by the three capture passes for this explosion only, so a sand block that sits
        // above one destroyed block and beside another is queued once.
        Set<BlockPos> captured = new HashSet<>();

        // Detonate fires before blocks are removed, so the states read here are the ones to
        // restore. Blocks outside every area are still queued, into the nearest involved area.
        for (BlockPos pos : affectedBlocks) {
            queueSnapshotForBestArea(level, worldData, involvedAreas, pos, captured, abilityCaused);
            captureFallingColumnAbove(level, worldData, involvedAreas, pos, captured, abilityCaused);
            captureSupportDependentNeighbors(level, worldData, involvedAreas, pos, captured, abilityCaused);
        }
    }

    /**
     * Removes a position for the first matching rule: a restore lock from the snapshot manager, a
     * containing area that forbids destruction, or, for ability explosions only, the ability's
     * no-grief rule at that spot.
     */
    private static void applyBlockProtectionRules(ServerLevel level,
                                                  ProtectedAreasData worldData,
                                                  List<BlockPos> affectedBlocks,
                                                  Explosion explosion) {
        // The ability is read through the mixin accessor; for ordinary explosions it stays empty
        // and the no-grief check is skipped.
        Optional<IAbility> ability = explosion instanceof AbilityExplosion abilityExplosion
                ? ((AbilityExplosionAccessor) abilityExplosion).solsmmnmaddon$getAbility()
                : Optional.empty();

        ProtectedSiteSnapshotManager snapshots = ProtectedSiteSnapshotManager.get(level.m_7654_());

        Iterator<BlockPos> affected = affectedBlocks.iterator();
        while (affected.hasNext()) {
            BlockPos pos = affected.next();
            if (snapshots.isRestoreLocked(level, pos)) {
                affected.remove();
                continue;
            }

            Optional<ProtectedArea> atPos = worldData.getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (atPos.isPresent() && !atPos.get().canDestroyBlocks()) {
                affected.remove();
                continue;
            }

            if (ability.isPresent() && AbilityProtectionRuntime.shouldNoGrief(level, pos, ability.get())) {
                affected.remove();
            }
        }
    }

    /**
     * Entities outside every area are left alone; inside one, players are kept when the area
     * forbids hurting players and other entities when it forbids hurting entities.
     */
    private static void applyEntityProtectionRules(ProtectedAreasData worldData, List<Entity> affectedEntities) {
        Iterator<Entity> affected = affectedEntities.iterator();
        while (affected.hasNext()) {
            Entity entity = affected.next();
            BlockPos pos = entity.m_20183_();
            Optional<ProtectedArea> atPos = worldData.getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (atPos.isEmpty()) {
                continue;
            }
            ProtectedArea area = atPos.get();
            boolean protectedFromExplosion = entity instanceof Player ? !area.canHurtPlayers() : !area.canHurtEntities();
            if (protectedFromExplosion) {
                affected.remove();
            }
        }
    }

    /**
     * Runs per level at END phase; LOW priority places it after default-priority listeners for the
     * same event.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel)) return;

        ServerLevel level = (ServerLevel) event.level;
        String dimKey = level.m_46472_().m_135782_().toString();
        long now = level.m_46467_();

        // Baseline pruning runs before the early return, so it happens even when no hanging
        // restores are pending.
        pruneOutsideLandingBaselines(level, now);

        List<PendingHangingRestore> pending = PENDING_HANGING_RESTORES.get(dimKey);
        // Pending lists are keyed by the dimension id string, so each level handles only its own
        // entries.
        if (pending == null || pending.isEmpty()) return;

        ProtectedAreasData worldData = ProtectedAreasData.get(level);
        // Grace time comes from the server config and is measured in the same game-time units as
        // the capture timestamp, e.g. captured at 1000 with grace 200 gives a first attempt at
        // tick 1200.
        long grace = ServerConfig.getGlobalProtectionGraceTime();

        Iterator<PendingHangingRestore> it = pending.iterator();
        while (it.hasNext()) {
            PendingHangingRestore restore = it.next();
            ProtectedArea area = worldData.getProtectedArea(restore.areaLabel);
            // An area that was deleted or no longer restores blocks discards its pending entities
            // for good.
            if (area == null || !area.canDestroyBlocks() || !area.canRestoreBlocks()) {
                it.remove();
                continue;
            }

            // Wait for the grace period, then wait until nearby players leave.
            if (now < (restore.timestamp + grace)) {
                continue;
            }

            // A restore distance of zero or less disables the player check.
            if (area.getRestoreDistance() > 0 && hasPlayerNear(level, restore.attachmentPos, area.getRestoreDistance())) {
                continue;
            }

            // Waits for the supporting block at attachmentPos to be back before placing the
            // entity.
            if (level.m_8055_(restore.attachmentPos).m_60795_()) {
                continue;
            }

            // Built from the stored tag each attempt; if creation returns null the entry stays and
            // is retried next tick.
            Entity restored = EntityType.m_20645_(restore.entityTag.m_6426_(), level, entity -> entity);
            if (restored != null) {
                level.m_7967_(restored);
                it.remove();
            }
        }

        // Empty lists are dropped so later ticks return early on the null check.
        if (pending.isEmpty()) {
            PENDING_HANGING_RESTORES.remove(dimKey);
        }
    }

    /**
     * Server-only; handles two entity kinds and ignores the rest.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;

        Entity entity = event.getEntity();

        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        // An item is cancelled when a queued restoration entry lies in the 3x3x3 cube around it,
        // so blocks that will be restored do not also leave drops.
        if (entity instanceof ItemEntity itemEntity) {
            if (itemEntity.getPersistentData().m_128471_(NBT_PLAYER_MINED_DROP)) return;
            if (shouldSuppressDrop(serverLevel, itemEntity.m_20183_())) {
                event.setCanceled(true);
            }
            return;
        }

        // Tags the falling entity with its origin so onFallingBlockPlace can later tell whether it
        // landed inside that area.
        if (entity instanceof FallingBlockEntity falling) {
            ProtectedAreasData worldData = ProtectedAreasData.get(serverLevel);
            BlockPos originPos = falling.m_20183_();
            // First try direct containment
            ProtectedArea area = worldData.getProtectedArea(originPos.m_123341_(), originPos.m_123342_(), originPos.m_123343_()).orElse(null);

            // Then fallback to the nearest restorable area that also holds the origin (an
            // overlapping one), within a generous distance
            if (area == null || !area.canDestroyBlocks() || !area.canRestoreBlocks()) {
                area = findNearestRestorableArea(serverLevel, worldData, originPos, 65536.0); // 256 blocks
                if (area == null) return;
            }

            // Entities with no restorable area found get no tags, and onFallingBlockPlace then
            // leaves their landing alone.
            var data = falling.getPersistentData();
            data.m_128359_(NBT_ORIGIN_AREA_LABEL, area.getLabel());
            data.m_128359_(NBT_ORIGIN_DIMENSION, serverLevel.m_46472_().m_135782_().toString());
        }
    }

    /**
     * Tags a lifted block's falling entity with its origin area, or queues the source position
     * for restoration when there is no falling entity.
     */
    public static void onTaktBlockLift(ServerLevel level, BlockPos sourcePos, FallingBlockEntity falling) {
        // Only the source position's containing area counts here; unlike onEntityJoin there is no
        // fallback search.
        ProtectedAreasData worldData = ProtectedAreasData.get(level);
        Optional<ProtectedArea> areaOpt = worldData.getProtectedArea(sourcePos.m_123341_(), sourcePos.m_123342_(), sourcePos.m_123343_());
        if (areaOpt.isEmpty()) return;
        ProtectedArea area = areaOpt.get();
        if (!area.canDestroyBlocks() || !area.canRestoreBlocks()) return;

        // With no falling entity the source block is queued straight away, going through the
        // air-baseline and oldest-entry rules but not the captured set, chunk marking or container
        // capture.
        if (falling == null) {
            BlockPos canonicalSource = sourcePos.m_7949_();
            queueSnapshotWithAirOverride(level, area, canonicalSource,
                    new ProtectedArea.RestorationEntry(level, canonicalSource));
            return;
        }

        // Writes the same keys onEntityJoin uses, so whichever write happens last decides the
        // origin.
        var data = falling.getPersistentData();
        data.m_128359_(NBT_ORIGIN_AREA_LABEL, area.getLabel());
        data.m_128359_(NBT_ORIGIN_DIMENSION, level.m_46472_().m_135782_().toString());
    }

    /**
     * Checks the 27 positions from dropPos offset by -1 to 1 on each axis and returns true on the
     * first restorable area with an entry queued at that exact position.
     */
    private static boolean shouldSuppressDrop(ServerLevel level, BlockPos dropPos) {
        ProtectedAreasData worldData = ProtectedAreasData.get(level);
        if (worldData == null) {
            return false;
        }

        // The cube catches drops that spawn beside the broken block rather than inside its cell.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos checkPos = dropPos.m_7918_(dx, dy, dz);
                    Optional<ProtectedArea> areaOpt = worldData.getProtectedArea(
                            checkPos.m_123341_(),
                            checkPos.m_123342_(),
                            checkPos.m_123343_());
                    if (areaOpt.isEmpty()) {
                        continue;
                    }
                    ProtectedArea area = areaOpt.get();
                    if (!area.canDestroyBlocks() || !area.canRestoreBlocks()) {
                        continue;
                    }
                    if (containsQueuedByCoordinates(area, checkPos)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs when a falling block entity places itself; only entities carrying both origin tags for
     * this same dimension are handled.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onFallingBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        Entity entity = event.getEntity();
        if (!(entity instanceof FallingBlockEntity)) return;

        var data = entity.getPersistentData();
        // Both keys are required; a half-tagged entity is ignored.
        if (!data.m_128441_(NBT_ORIGIN_AREA_LABEL) || !data.m_128441_(NBT_ORIGIN_DIMENSION)) return;

        String originDim = data.m_128461_(NBT_ORIGIN_DIMENSION);
        if (!serverLevel.m_46472_().m_135782_().toString().equals(originDim)) return;

        String originLabel = data.m_128461_(NBT_ORIGIN_AREA_LABEL);
        if (originLabel == null || originLabel.isEmpty()) return;

        ProtectedAreasData worldData = ProtectedAreasData.get(serverLevel);
        ProtectedArea area = worldData.getProtectedArea(originLabel);
        // A missing or no longer restorable origin area counts as landing outside, so the landing
        // is undone rather than queued.
        boolean hasValidArea = area != null && area.canDestroyBlocks() && area.canRestoreBlocks();

        BlockPos landedPos = event.getPos().m_7949_();
        long now = serverLevel.m_46467_();
        // Containment is checked against the origin area only; landing inside a different area
        // still counts as outside.
        boolean landedOutsideOrigin = !hasValidArea
                || !area.isInside(serverLevel, landedPos.m_123341_(), landedPos.m_123342_(), landedPos.m_123343_());

        String dimKey = serverLevel.m_46472_().m_135782_().toString();
        // The baseline is taken before branching, so both paths use the block recorded at the
        // first landing here instead of whatever an earlier landing left behind.
        OutsideLandingBaseline baseline = getOrCreateLandingBaseline(dimKey, landedPos, event.getBlockSnapshot(), now);

        // Outside landings are undone at once and any queued entry for that spot is cleared from
        // every restorable area, so later restoration does not write over the undone state.
        if (landedOutsideOrigin) {
            restoreBaselineImmediately(serverLevel, landedPos, baseline);
            if (hasValidArea) {
                removeQueuedByCoordinates(area, landedPos);
            }
            removeQueuedByCoordinatesAllAreas(worldData, landedPos);
            return;
        }

        // Inside the origin area the baseline snapshot replaces any existing entry directly, with
        // the current tick as timestamp and without the oldest-entry rule.
        forceQueueSnapshot(area, landedPos, now, baseline.snapshot);
    }

    /**
     * Sets the recorded state with flag 3, then reapplies block-entity data only when the baseline
     * carried a tag.
     */
    private static void restoreBaselineImmediately(ServerLevel level, BlockPos pos, OutsideLandingBaseline baseline) {
        BlockState previousState = level.m_8055_(pos);
        BlockState restoredState = baseline.getState();
        // previousState is read before the overwrite because the helper needs both the old and
        // restored states.
        level.m_7731_(pos, restoredState, 3);

        CompoundTag tag = baseline.getTagCopy();
        if (tag != null) {
            BlockEntityRestoreHelper.restore(level, pos, restoredState, previousState, tag);
        }
    }

    /**
     * First landing at a position stores its snapshot; later landings refresh lastSeenTick and
     * keep the stored one, except that a non-air baseline is replaced when the new snapshot
     * replaced an air state.
     */
    private static OutsideLandingBaseline getOrCreateLandingBaseline(String dimKey, BlockPos pos, BlockSnapshot snapshot, long now) {
        Map<BlockPos, OutsideLandingBaseline> baselines = OUTSIDE_LANDING_BASELINES.computeIfAbsent(dimKey, k -> new HashMap<>());
        OutsideLandingBaseline existing = baselines.get(pos);
        // Baselines are keyed per dimension and then by position, so the same coordinates in two
        // dimensions do not collide.
        if (existing == null) {
            OutsideLandingBaseline created = OutsideLandingBaseline.fromSnapshot(snapshot, now);
            baselines.put(pos, created);
            return created;
        }

        existing.touch(now);
        // Example: a first landing records stone, a later one records air; the baseline becomes
        // air, and shouldPreserveTrackedAirBaseline can then act on it.
        if (!existing.isAirBaseline() && snapshot.getReplacedBlock().m_60795_()) {
            OutsideLandingBaseline upgraded = OutsideLandingBaseline.fromSnapshot(snapshot, now);
            baselines.put(pos, upgraded);
            return upgraded;
        }
        return existing;
    }

    /**
     * Drops baselines untouched for longer than the TTL and removes the dimension's map once it is
     * empty.
     */
    private static void pruneOutsideLandingBaselines(ServerLevel level, long now) {
        // Runs only when bits 0, 1 and 4 of now are clear, i.e. at now mod 32 equal to 0, 4, 8 or
        // 12: four ticks in every 32.
        if ((now & 19L) != 0L) {
            return;
        }

        String dimKey = level.m_46472_().m_135782_().toString();
        Map<BlockPos, OutsideLandingBaseline> baselines = OUTSIDE_LANDING_BASELINES.get(dimKey);
        if (baselines == null || baselines.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<BlockPos, OutsideLandingBaseline>> it = baselines.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, OutsideLandingBaseline> entry = it.next();
            OutsideLandingBaseline baseline = entry.getValue();
            // Strictly greater than the TTL: a baseline last seen at tick 1000 survives through
            // 1600 and is removed at the first pruning tick after it, 1604.
            if (now - baseline.lastSeenTick > OUTSIDE_BASELINE_TTL_TICKS) {
                it.remove();
            }
        }

        // Removing the empty map keeps the dimension lookup cheap and lets the early return
        // trigger.
        if (baselines.isEmpty()) {
            OUTSIDE_LANDING_BASELINES.remove(dimKey);
        }
    }

    /**
     * Walks up from the block above destroyedPos, queuing each FallingBlock until a block that
     * fails the state test or is not a FallingBlock, or the top limit; e.g. sand at y 65 to 67
     * above a destroyed y 64 queues those three and stops at y 68.
     */
    private static void captureFallingColumnAbove(ServerLevel level,
                                                  ProtectedAreasData worldData,
                                                  Set<ProtectedArea> involvedAreas,
                                                  BlockPos destroyedPos,
                                                  Set<BlockPos> captured,
                                                  boolean abilityCaused) {
        int maxY = level.m_151558_() - 1;
        BlockPos cursor = destroyedPos.m_7494_();
        while (cursor.m_123342_() <= maxY) {
            BlockState state = level.m_8055_(cursor);
            // Only an unbroken stack is followed, so sand above a gap is left out.
            if (state.m_60795_() || !(state.m_60734_() instanceof FallingBlock)) {
                break;
            }
            queueSnapshotForBestArea(level, worldData, involvedAreas, cursor, captured, abilityCaused);
            cursor = cursor.m_7494_();
        }
    }

    /**
     * Saves each hanging entity in a restorable area, or outside any area, into the pending list
     * for the nearest involved area, then takes it out of the explosion and removes it from the
     * world.
     */
    private static void captureHangingEntitiesForRestoration(ServerLevel level,
                                                             ProtectedAreasData worldData,
                                                             Set<ProtectedArea> involvedAreas,
                                                             List<Entity> affectedEntities) {
        // Without this check an empty dimension list would be created and kept until the next
        // level tick cleans it up.
        if (affectedEntities == null || affectedEntities.isEmpty()) {
            return;
        }

        String dimKey = level.m_46472_().m_135782_().toString();
        // The list is created before the loop, so an explosion with no hanging entities can leave
        // an empty list for onLevelTick to remove.
        List<PendingHangingRestore> pending = PENDING_HANGING_RESTORES.computeIfAbsent(dimKey, k -> new ArrayList<>());

        Iterator<Entity> it = affectedEntities.iterator();
        while (it.hasNext()) {
            Entity entity = it.next();
            if (!(entity instanceof HangingEntity hanging)) {
                continue;
            }

            BlockPos epos = hanging.m_20183_();
            Optional<ProtectedArea> containingArea = worldData.getProtectedArea(epos.m_123341_(), epos.m_123342_(), epos.m_123343_());

            ProtectedArea target = null;
            if (containingArea.isPresent()) {
                ProtectedArea area = containingArea.get();
                // An entity in an area that cannot restore is skipped rather than sent to another
                // area.
                if (!area.canDestroyBlocks() || !area.canRestoreBlocks()) {
                    continue;
                }
                target = area;
            }

            if (target == null) {
                target = findNearestArea(involvedAreas, epos);
            }

            if (target == null) {
                continue;
            }

            // An entity whose save returns false is left untouched in the explosion list.
            CompoundTag tag = new CompoundTag();
            if (!hanging.m_20223_(tag)) {
                continue;
            }

            // The saved UUID is dropped so the respawned entity does not reuse the identity stored
            // in this tag.
            tag.m_128473_("UUID");
            // The attachment block is the saved TileX/TileY/TileZ position moved one step along a
            // direction taken from the entity's own facing.
            BlockPos attachmentPos = new BlockPos(
                    tag.m_128451_("TileX"),
                    tag.m_128451_("TileY"),
                    tag.m_128451_("TileZ")).m_121945_(hanging.m_6350_().m_122424_());
            pending.add(new PendingHangingRestore(target.getLabel(), tag, attachmentPos, level.m_46467_()));
            hanging.m_146870_();
            // Removing it from the affected list stops the explosion from also handling the entity
            // this handler already removed.
            it.remove();
        }
    }

    /**
     * Checks the six neighbours of a destroyed block and queues those that isSupportDependentBlock
     * lists, since they can break or fall once the destroyed block is gone.
     */
    private static void captureSupportDependentNeighbors(ServerLevel level,
                                                         ProtectedAreasData worldData,
                                                         Set<ProtectedArea> involvedAreas,
                                                         BlockPos destroyedPos,
                                                         Set<BlockPos> captured,
                                                         boolean abilityCaused) {
        for (Direction dir : Direction.values()) {
            BlockPos candidate = destroyedPos.m_121945_(dir);
            BlockState state = level.m_8055_(candidate);
            if (state.m_60795_() || !isSupportDependentBlock(state)) {
                continue;
            }
            queueSnapshotForBestArea(level, worldData, involvedAreas, candidate, captured, abilityCaused);
        }
    }

    /**
     * Queues one position at most once per explosion: skipped when already captured or when its
     * state fails the state test, and placed in its own restorable area or, outside every area,
     * the nearest involved area.
     */
    private static void queueSnapshotForBestArea(ServerLevel level,
                                                 ProtectedAreasData worldData,
                                                 Set<ProtectedArea> involvedAreas,
                                                 BlockPos pos,
                                                 Set<BlockPos> captured,
                                                 boolean abilityCaused) {
        BlockPos immutable = pos.m_7949_();
        // The lookup uses the normalised position, the same form that is added to the set below.
        if (captured.contains(immutable)) {
            return;
        }

        BlockState state = level.m_8055_(immutable);
        if (state.m_60795_()) {
            return;
        }

        Optional<ProtectedArea> containingArea = worldData.getProtectedArea(
                immutable.m_123341_(),
                immutable.m_123342_(),
                immutable.m_123343_());

        // A containing area that cannot restore ends the method; the nearest-area fallback applies
        // only to positions outside every area.
        ProtectedArea targetArea = null;
        if (containingArea.isPresent()) {
            ProtectedArea area = containingArea.get();
            if (!area.canDestroyBlocks() || !area.canRestoreBlocks()) {
                return;
            }
            targetArea = area;
        }

        if (targetArea == null) {
            targetArea = findNearestArea(involvedAreas, immutable);
        }
        if (targetArea == null) {
            return;
        }

        // RestorationEntry is built from the live world here, while the block is still standing.
        queueSnapshotWithAirOverride(level, targetArea, immutable, new ProtectedArea.RestorationEntry(level, immutable));
        // Marks the snapshot manager's live-queue chunk dirty for this area and position.
        ProtectedSiteSnapshotManager.get(level.m_7654_()).markLiveQueueChunkDirty(level, targetArea, immutable);
        // Container contents are captured only for ability explosions.
        if (abilityCaused) {
            AbilityContainerRestoration.captureQueued(level, targetArea, immutable);
        }
        // Added only after a successful queue, so skipped positions can be checked again by
        // another pass.
        captured.add(immutable);
    }

    /**
     * Merges a new entry into the area's map: a tracked air baseline can freeze the existing
     * entry, and otherwise the older of the two entries is kept.
     */
    private static void queueSnapshotWithAirOverride(ServerLevel level,
                                                     ProtectedArea area,
                                                     BlockPos pos,
                                                     ProtectedArea.RestorationEntry newEntry) {
        Map<BlockPos, ProtectedArea.RestorationEntry> map = area.getRestorationMap();
        ProtectedArea.RestorationEntry existing = getQueuedByCoordinates(map, pos);
        // When this returns true the new entry is discarded completely, including a newer or
        // non-air one.
        if (shouldPreserveTrackedAirBaseline(level, pos, existing)) {
            return;
        }

        ProtectedArea.RestorationEntry preferred = choosePreferredEntry(existing, newEntry);
        putQueuedByCoordinates(map, pos, preferred);
    }

    /**
     * True only when the queued entry's restoration block passes the air test and a landing
     * baseline for this dimension and position is also air, so both records agree the spot started
     * empty.
     */
    private static boolean shouldPreserveTrackedAirBaseline(ServerLevel level,
                                                            BlockPos pos,
                                                            ProtectedArea.RestorationEntry existing) {
        if (existing == null || !MmnmCompatibility.getRestorationBlock(existing).m_60795_()) {
            return false;
        }

        // Baselines are looked up by dimension id, matching how getOrCreateLandingBaseline stored
        // them.
        String dimKey = level.m_46472_().m_135782_().toString();
        Map<BlockPos, OutsideLandingBaseline> baselines = OUTSIDE_LANDING_BASELINES.get(dimKey);
        if (baselines == null || baselines.isEmpty()) {
            return false;
        }

        OutsideLandingBaseline baseline = baselines.get(pos);
        return baseline != null && baseline.isAirBaseline();
    }

    private static void removeQueuedByCoordinates(ProtectedArea area, BlockPos pos) {
        removeQueuedByCoordinates(area.getRestorationMap(), pos);
    }

    /**
     * Overwrites any existing entry at pos, unlike queueSnapshotWithAirOverride.
     */
    private static void forceQueueSnapshot(ProtectedArea area, BlockPos pos, long timestamp, BlockSnapshot snapshot) {
        putQueuedByCoordinates(area.getRestorationMap(), pos, new ProtectedArea.RestorationEntry(timestamp, snapshot));
    }

    /**
     * Clears the position from every area that can both destroy and restore; others are not
     * touched.
     */
    private static void removeQueuedByCoordinatesAllAreas(ProtectedAreasData worldData, BlockPos pos) {
        for (ProtectedArea candidate : worldData.getAllRestrictions().values()) {
            if (!candidate.canDestroyBlocks() || !candidate.canRestoreBlocks()) {
                continue;
            }
            removeQueuedByCoordinates(candidate.getRestorationMap(), pos);
        }
    }

    /**
     * A lookup by exact position only; nearby positions are handled by the caller's loop.
     */
    private static boolean containsQueuedByCoordinates(ProtectedArea area, BlockPos pos) {
        return getQueuedByCoordinates(area.getRestorationMap(), pos) != null;
    }

    private static ProtectedArea.RestorationEntry getQueuedByCoordinates(Map<BlockPos, ProtectedArea.RestorationEntry> restorationMap,
                                                                          BlockPos pos) {
        return restorationMap.get(pos);
    }

    private static void removeQueuedByCoordinates(Map<BlockPos, ProtectedArea.RestorationEntry> restorationMap,
                                                  BlockPos pos) {
        restorationMap.remove(pos);
    }

    /**
     * The key is normalised the same way as canonicalSource and landedPos before storing.
     */
    private static void putQueuedByCoordinates(Map<BlockPos, ProtectedArea.RestorationEntry> restorationMap,
                                               BlockPos pos,
                                               ProtectedArea.RestorationEntry entry) {
        restorationMap.put(pos.m_7949_(), entry);
    }

    /**
     * Keeps the entry with the smaller timestamp, so the earliest capture of a position wins; e.g.
     * existing 100 and incoming 120 keep existing, and a tie also keeps existing.
     */
    private static ProtectedArea.RestorationEntry choosePreferredEntry(ProtectedArea.RestorationEntry existing,
                                                                       ProtectedArea.RestorationEntry incoming) {
        if (existing == null) {
            return incoming;
        }
        return incoming.getTimestamp() < existing.getTimestamp() ? incoming : existing;
    }

    /**
     * Picks the area whose centre distance to pos is smallest; returns null for an empty set, and
     * on ties keeps the earlier area in iteration order because the comparison is strict.
     */
    private static ProtectedArea findNearestArea(Set<ProtectedArea> areas, BlockPos pos) {
        ProtectedArea nearest = null;
        double bestDist = Double.MAX_VALUE;

        for (ProtectedArea area : areas) {
            double dist = area.getCenter().m_123331_(pos);
            if (dist < bestDist) {
                bestDist = dist;
                nearest = area;
            }
        }
        return nearest;
    }

    /**
     * Accepts only areas that can destroy and restore, are not disabled for protection by
     * MmnmCompatibility, contain pos and lie within maxDistSqr of it, then keeps the closest by
     * the same centre distance as findNearestArea.
     */
    private static ProtectedArea findNearestRestorableArea(ServerLevel level, ProtectedAreasData worldData, BlockPos pos, double maxDistSqr) {
        ProtectedArea nearest = null;
        double bestDist = Double.MAX_VALUE;

        for (ProtectedArea area : worldData.getAllRestrictions().values()) {
            if (!area.canDestroyBlocks() || !area.canRestoreBlocks()) continue;
            if (MmnmCompatibility.isProtectionDisabled(area)) continue;
            if (!area.isInside(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) continue;
            double dist = area.getCenter().m_123331_(pos);
            // maxDistSqr is compared with the same value used for ranking, so callers pass a
            // squared distance.
            if (dist > maxDistSqr) continue;
            if (dist < bestDist) {
                bestDist = dist;
                nearest = area;
            }
        }

        return nearest;
    }

    /** Blocks that may fall/pop if their support is removed before ability snapshots restore it. */
    private static boolean isSupportDependentBlock(BlockState state) {
        // Pure instanceof test on the block, so subclasses of any listed type also count.
        Block block = state.m_60734_();
        return block instanceof FallingBlock
                || block instanceof TorchBlock
                || block instanceof LanternBlock
                || block instanceof ButtonBlock
                || block instanceof LeverBlock
                || block instanceof SignBlock
                || block instanceof BannerBlock
                || block instanceof BaseRailBlock
                || block instanceof CarpetBlock
                || block instanceof FlowerPotBlock
                || block instanceof PressurePlateBlock
                || block instanceof TripWireBlock
                || block instanceof TripWireHookBlock
                || block instanceof SnowLayerBlock
                || block instanceof VineBlock
                || block instanceof LadderBlock
                || block instanceof CocoaBlock
                || block instanceof BedBlock
                || block instanceof DoorBlock
                || block instanceof CropBlock
                || block instanceof SugarCaneBlock
                || block instanceof CactusBlock
                || block instanceof BellBlock
                || block instanceof PointedDripstoneBlock
                || block instanceof MultifaceBlock;
    }

    /**
     * Returns on the first player of this level that passes the distance test against distance.
     */
    private static boolean hasPlayerNear(ServerLevel level, BlockPos pos, int distance) {
        for (Player player : level.m_6907_()) {
            if (player.m_20183_().m_123314_(pos, distance)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the state has that boolean property set, or the fluid at pos or directly above it
     * is either of the two listed fluids; onExplosionDetonate uses it to keep such blocks out of
     * the explosion.
     */
    static boolean isBlockInWater(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);

        if (state.m_61138_(BlockStateProperties.f_61362_)) {
            if (state.m_61143_(BlockStateProperties.f_61362_)) return true;
        }

        FluidState fluidState = level.m_6425_(pos);
        if (fluidState.m_192917_(Fluids.f_76193_) || fluidState.m_192917_(Fluids.f_76192_)) {
            return true;
        }

        // The position above is checked too, so a dry block under one of those fluids also counts.
        FluidState aboveFluid = level.m_6425_(pos.m_7494_());
        if (aboveFluid.m_192917_(Fluids.f_76193_) || aboveFluid.m_192917_(Fluids.f_76192_)) {
            return true;
        }

        return false;
    }
}

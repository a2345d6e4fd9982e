/*
 * Mixes into the protected-area class to add two things: a per-area flag for whether mined blocks
 * drop items, and an optional axis-aligned box that overrides the inside test. Both are saved and
 * loaded with the area. It also takes over the restoration queue, merging queued entries per
 * position so the earliest timestamp is kept. Each restore call resumes from a cursor over the
 * ordered queue and collects due entries within scan, count and time limits. It places ordinary
 * blocks before blocks that need support, then reapplies block-entity data and notifies
 * neighbours. Queue changes also mark the saved protection data and the snapshot manager's chunk
 * dirty.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.compat.MmnmCompatibility;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaProps;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaShape;
import com.pelnera.mmnmaddon.protection.AbilityContainerRestoration;
import com.pelnera.mmnmaddon.protection.BlockEntityRestoreHelper;
import com.pelnera.mmnmaddon.protection.RestorationMap;
import com.pelnera.mmnmaddon.snapshot.ProtectedSiteSnapshotManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.config.ServerConfig;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

/**
 * Targets the mod's class without remapping, so target names in the injector strings are matched
 * as written; the two interfaces expose the added flag and bounds to the rest of the addon.
 */
@Mixin(value = ProtectedArea.class, remap = false)
public abstract class ProtectedAreaMixin implements AbilityProtectionAreaProps, AbilityProtectionAreaShape {

    /**
     * The queue of positions waiting to be restored; the constructor hooks swap it for a navigable
     * map, which the restore pass casts to and depends on.
     */
    @Shadow
    private Map<BlockPos, ProtectedArea.RestorationEntry> restoreBlocks;

    /**
     * Countdown of restore calls to skip before the next pass runs; it is reset after each pass
     * from the restore interval.
     */
    @Shadow
    private int restoreTick;

    @Inject(method = {"<init>()V", "<init>(Lnet/minecraft/core/BlockPos;ILjava/lang/String;)V"}, at = @At("RETURN"), require = 2)
    private void solsmmnmaddon$indexRestorationCoordinates(CallbackInfo ci) {
        // Both constructors must be matched (require = 2). The existing entries are copied into a
        // RestorationMap built with the entry timestamp accessor, and the field then points at it,
        // so later queue operations and the NavigableMap cast in the restore pass all use this
        // map.
        Map<BlockPos, ProtectedArea.RestorationEntry> indexed = new RestorationMap<>(ProtectedArea.RestorationEntry::getTimestamp);
        indexed.putAll(this.restoreBlocks);
        this.restoreBlocks = indexed;
    }

    @Shadow
    public abstract int getRestoreInterval();

    @Shadow
    public abstract Map<BlockPos, ProtectedArea.RestorationEntry> getRestorationMap();

    @Shadow
    public abstract boolean canRestoreBlocks();

    @Shadow
    public abstract int getRestoreAmount();

    @Shadow
    public abstract int getRestoreDistance();

    /**
     * Whether blocks mined in this area drop items; defaults to true and is set back to true when
     * loaded data carries no flag.
     */
    @Unique
    private boolean solsMmnmAddon$minedBlockDropsEnabled = true;

    /**
     * When true, isInside answers from the min/max fields below instead of the mod's own shape
     * test; the bounds are inclusive and kept ordered by setCuboidBounds.
     */
    @Unique
    private boolean solsMmnmAddon$hasCuboidBounds = false;

    @Unique
    private int solsMmnmAddon$minX = 0;

    @Unique
    private int solsMmnmAddon$minY = 0;

    @Unique
    private int solsMmnmAddon$minZ = 0;

    @Unique
    private int solsMmnmAddon$maxX = 0;

    @Unique
    private int solsMmnmAddon$maxY = 0;

    @Unique
    private int solsMmnmAddon$maxZ = 0;
    /**
     * Key of the last queue entry examined by the restore scan; the next pass resumes strictly
     * after it, and null means start from the first key.
     */
    @Unique
    private BlockPos solsmmnmaddon$restoreCursor;
    /**
     * Inclusive upper key of the current scan cycle, captured as the queue's last key when a cycle
     * starts, so entries added later beyond it wait for the next cycle instead of extending this
     * one.
     */
    @Unique
    private BlockPos solsmmnmaddon$restoreCycleEnd;

    /**
     * Cap on entries examined per restore pass, counted whether or not they turn out to be
     * eligible.
     */
    @Unique
    private static final int SOLS_RESTORE_SCAN_LIMIT = 2048;

    @Inject(method = "save", at = @At("RETURN"))
    private void onSave(CallbackInfoReturnable<CompoundTag> cir) {
        // Adds the addon's data to the tag the original save produced; the drops flag is always
        // written, the bounds only while a box is set, so loading can tell a box from none.
        CompoundTag nbt = cir.getReturnValue();
        nbt.m_128379_(MINED_BLOCK_DROPS_NBT_KEY, this.solsMmnmAddon$minedBlockDropsEnabled);

        if (this.solsMmnmAddon$hasCuboidBounds) {
            CompoundTag bounds = new CompoundTag();
            bounds.m_128405_("minX", this.solsMmnmAddon$minX);
            bounds.m_128405_("minY", this.solsMmnmAddon$minY);
            bounds.m_128405_("minZ", this.solsMmnmAddon$minZ);
            bounds.m_128405_("maxX", this.solsMmnmAddon$maxX);
            bounds.m_128405_("maxY", this.solsMmnmAddon$maxY);
            bounds.m_128405_("maxZ", this.solsMmnmAddon$maxZ);
            nbt.m_128365_(CUBOID_BOUNDS_NBT_KEY, bounds);
        }
    }

    /**
     * Two load hooks, each with require = 0 so the mixin applies whether the target has the
     * tag-only or the level-and-tag load signature; both delegate to the same reader.
     */
    @Inject(method = "load(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), require = 0)
    private void onLegacyLoad(CompoundTag nbt, CallbackInfo ci) {
        this.solsMmnmAddon$loadAddonData(nbt);
    }

    @Inject(method = "load(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), require = 0)
    private void onPublicQaLoad(ServerLevel level, CompoundTag nbt, CallbackInfo ci) {
        this.solsMmnmAddon$loadAddonData(nbt);
    }

    @Unique
    private void solsMmnmAddon$loadAddonData(CompoundTag nbt) {
        // 1 = byte tag, 10 = compound tag
        if (nbt.m_128425_(MINED_BLOCK_DROPS_NBT_KEY, 1)) {
            this.solsMmnmAddon$minedBlockDropsEnabled = nbt.m_128471_(MINED_BLOCK_DROPS_NBT_KEY);
        } else {
            // Tags without the flag load as drops enabled, the same as a new area.
            this.solsMmnmAddon$minedBlockDropsEnabled = true;
        }

        // Bounds go through setCuboidBounds so stored values are reordered into min/max again; a
        // missing compound clears any box left from before.
        if (nbt.m_128425_(CUBOID_BOUNDS_NBT_KEY, 10)) {
            CompoundTag bounds = nbt.m_128469_(CUBOID_BOUNDS_NBT_KEY);
            this.solsMmnmAddon$setCuboidBounds(
                    bounds.m_128451_("minX"),
                    bounds.m_128451_("minY"),
                    bounds.m_128451_("minZ"),
                    bounds.m_128451_("maxX"),
                    bounds.m_128451_("maxY"),
                    bounds.m_128451_("maxZ")
            );
        } else {
            this.solsMmnmAddon$clearCuboidBounds();
        }
    }

    @Inject(method = "isInside", at = @At("HEAD"), cancellable = true)
    private void onIsInside(Level level, int x, int y, int z, CallbackInfoReturnable<Boolean> cir) {
        if (this.solsMmnmAddon$hasCuboidBounds) {
            // Only when a box is set is the original check cancelled. The result is false while
            // protection is disabled for the area, otherwise an inclusive test on all three axes,
            // so with minX 0 and maxX 10 both x = 0 and x = 10 count as inside. Without a box the
            // original isInside runs unchanged.
            cir.setReturnValue(!MmnmCompatibility.isProtectionDisabled((ProtectedArea)(Object)this)
                    && x >= this.solsMmnmAddon$minX
                    && x <= this.solsMmnmAddon$maxX
                    && y >= this.solsMmnmAddon$minY
                    && y <= this.solsMmnmAddon$maxY
                    && z >= this.solsMmnmAddon$minZ
                    && z <= this.solsMmnmAddon$maxZ);
        }
    }

    @Override
    public boolean solsMmnmAddon$isMinedBlockDropsEnabled() {
        return this.solsMmnmAddon$minedBlockDropsEnabled;
    }

    @Override
    public void solsMmnmAddon$setMinedBlockDropsEnabled(boolean enabled) {
        this.solsMmnmAddon$minedBlockDropsEnabled = enabled;
    }

    @Override
    public boolean solsMmnmAddon$hasCuboidBounds() {
        return this.solsMmnmAddon$hasCuboidBounds;
    }

    @Override
    public int solsMmnmAddon$getMinX() {
        return this.solsMmnmAddon$minX;
    }

    @Override
    public int solsMmnmAddon$getMinY() {
        return this.solsMmnmAddon$minY;
    }

    @Override
    public int solsMmnmAddon$getMinZ() {
        return this.solsMmnmAddon$minZ;
    }

    @Override
    public int solsMmnmAddon$getMaxX() {
        return this.solsMmnmAddon$maxX;
    }

    @Override
    public int solsMmnmAddon$getMaxY() {
        return this.solsMmnmAddon$maxY;
    }

    @Override
    public int solsMmnmAddon$getMaxZ() {
        return this.solsMmnmAddon$maxZ;
    }

    @Override
    public void solsMmnmAddon$setCuboidBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.solsMmnmAddon$hasCuboidBounds = true;
        // Each axis is ordered independently, so arguments in either order form the same box: minX
        // 7 with maxX 2 stores minX 2 and maxX 7.
        this.solsMmnmAddon$minX = Math.min(minX, maxX);
        this.solsMmnmAddon$minY = Math.min(minY, maxY);
        this.solsMmnmAddon$minZ = Math.min(minZ, maxZ);
        this.solsMmnmAddon$maxX = Math.max(minX, maxX);
        this.solsMmnmAddon$maxY = Math.max(minY, maxY);
        this.solsMmnmAddon$maxZ = Math.max(minZ, maxZ);
    }

    @Override
    public void solsMmnmAddon$clearCuboidBounds() {
        // The coordinates are zeroed along with the flag, so the getters return 0 and a later save
        // writes no bounds.
        this.solsMmnmAddon$hasCuboidBounds = false;
        this.solsMmnmAddon$minX = 0;
        this.solsMmnmAddon$minY = 0;
        this.solsMmnmAddon$minZ = 0;
        this.solsMmnmAddon$maxX = 0;
        this.solsMmnmAddon$maxY = 0;
        this.solsMmnmAddon$maxZ = 0;
    }

    @Inject(method = "queueForRestoration(Lnet/minecraft/core/BlockPos;Lxyz/pixelatedw/mineminenomi/api/protection/ProtectedArea$RestorationEntry;)V",
            at = @At("HEAD"),
            cancellable = true)
    private void onQueueForRestoration(BlockPos pos, ProtectedArea.RestorationEntry entry, CallbackInfo ci) {
        // Cancels the original insert and merges instead, so a second entry for a position already
        // queued keeps whichever has the earlier timestamp rather than overwriting it.
        Map<BlockPos, ProtectedArea.RestorationEntry> restorationMap = this.getRestorationMap();
        BlockPos canonical = toCanonicalPos(pos);
        mergeRestorationEntry(restorationMap, canonical, entry);
        // Marks the store and snapshot chunk dirty for the level resolved from the entry; nothing
        // is marked when no level resolves.
        this.markSnapshotQueueDirty(canonical, entry);
        ci.cancel();
    }

    @Inject(method = "queueForRestoration(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)V",
            at = @At("TAIL"))
    private void onQueueForRestorationFromLevel(Level level, BlockPos pos, CallbackInfo ci) {
        // Runs after the original has queued the position, only on a server level, and marks just
        // the snapshot chunk dirty.
        if (level instanceof ServerLevel serverLevel) {
            ProtectedSiteSnapshotManager.get(serverLevel.m_7654_()).markLiveQueueChunkDirty(serverLevel, (ProtectedArea)(Object)this, pos);
        }
    }

    @Inject(method = "queueForRestoration(Ljava/util/Map;)V",
            at = @At("HEAD"),
            cancellable = true)
    private void onQueueForRestorationMap(Map<BlockPos, ProtectedArea.RestorationEntry> incoming, CallbackInfo ci) {
        // Same merge as the single-entry hook, applied to each incoming pair in iteration order;
        // the original bulk insert never runs.
        Map<BlockPos, ProtectedArea.RestorationEntry> restorationMap = this.getRestorationMap();
        for (Map.Entry<BlockPos, ProtectedArea.RestorationEntry> in : incoming.entrySet()) {
            BlockPos pos = toCanonicalPos(in.getKey());
            ProtectedArea.RestorationEntry newEntry = in.getValue();
            mergeRestorationEntry(restorationMap, pos, newEntry);
            this.markSnapshotQueueDirty(pos, newEntry);
        }
        ci.cancel();
    }

    @Inject(method = "restoreBlocks", at = @At("HEAD"), cancellable = true)
    private void onRestoreBlocks(Level level, CallbackInfo ci) {
        // The original restore pass is always cancelled; everything below replaces it.
        ci.cancel();

        // While the snapshot manager holds a restore lock for this area, nothing is restored and
        // the scan cursor stays where it was, so scanning resumes afterwards.
        if (level instanceof ServerLevel serverLevel
                && ProtectedSiteSnapshotManager.get(serverLevel.m_7654_()).isRestoreLocked(serverLevel, (ProtectedArea)(Object)this)) {
            return;
        }

        Map<BlockPos, ProtectedArea.RestorationEntry> restorationMap = this.getRestorationMap();
        // An empty queue also ends the current cycle, so the next entry queued starts a fresh scan
        // from the first key.
        if (restorationMap.isEmpty()) {
            this.solsmmnmaddon$restoreCursor = null;
            this.solsmmnmaddon$restoreCycleEnd = null;
            return;
        }

        if (!this.canRestoreBlocks()) {
            return;
        }

        // With interval 3, restoreTick is reset to 2 after a pass. The next two calls see 2 and 1
        // and return, and the third sees 0 and runs, so a pass runs every third call. An interval
        // of 0 or less runs on every call.
        if (this.getRestoreInterval() > 0) {
            if (this.restoreTick-- > 0) {
                return;
            }
        }

        long currentTime = level.m_46467_();
        // An entry becomes due once game time reaches its timestamp plus this grace: timestamp
        // 1000 with grace 200 is first eligible at time 1200.
        long graceTime = ServerConfig.getGlobalProtectionGraceTime();

        int restoreDistance = this.getRestoreDistance();
        int restoreLeft = this.getRestoreAmount();

        // The reset comes before the amount check, so a pass with a zero restore amount still
        // consumes the interval.
        this.restoreTick = Math.max(0, this.getRestoreInterval() - 1);

        if (restoreLeft <= 0) {
            return;
        }

        // Scanning stops after 2 ms of wall time (2,000,000 ns), after SOLS_RESTORE_SCAN_LIMIT
        // entries, or once restoreLeft entries are collected, whichever comes first.
        long deadline = System.nanoTime() + 2_000_000L;
        List<Map.Entry<BlockPos, ProtectedArea.RestorationEntry>> eligible = new ArrayList<>();
        // Relies on the constructor hook having installed a navigable map; keys are visited in
        // that map's order.
        NavigableMap<BlockPos, ProtectedArea.RestorationEntry> ordered = (NavigableMap<BlockPos, ProtectedArea.RestorationEntry>) restorationMap;
        if (this.solsmmnmaddon$restoreCycleEnd == null) {
            this.solsmmnmaddon$restoreCycleEnd = ordered.lastKey();
        }
        // The view holds only keys up to the cycle end and, once a cursor exists, only keys after
        // it, so each pass continues where the last one stopped.
        NavigableMap<BlockPos, ProtectedArea.RestorationEntry> scanRange = ordered.headMap(this.solsmmnmaddon$restoreCycleEnd, true);
        Iterator<Map.Entry<BlockPos, ProtectedArea.RestorationEntry>> eligibilityIter =
                (this.solsmmnmaddon$restoreCursor == null
                        ? scanRange
                        : scanRange.tailMap(this.solsmmnmaddon$restoreCursor, false)).entrySet().iterator();
        int scanned = 0;

        while (eligibilityIter.hasNext()
                && scanned++ < SOLS_RESTORE_SCAN_LIMIT
                && eligible.size() < restoreLeft
                && System.nanoTime() < deadline) {
            Map.Entry<BlockPos, ProtectedArea.RestorationEntry> entry = eligibilityIter.next();
            // The cursor is stored before any skip, so entries skipped for grace, chunk or player
            // reasons are not looked at again until the next cycle.
            this.solsmmnmaddon$restoreCursor = entry.getKey();

            if (currentTime < entry.getValue().getTimestamp() + graceTime) continue;
            // Positions in unloaded chunks are skipped rather than loaded.
            if (!level.m_46805_(entry.getKey())) continue;

            BlockPos pos = entry.getKey();

            BlockState replaced = MmnmCompatibility.getRestorationBlock(entry.getValue());
            // If the world already holds the saved state and no block-entity payload still has to
            // be applied, the entry is finished. It is removed through the iterator, which keeps
            // the iteration valid, and the queue is marked dirty.
            if (level.m_8055_(pos).equals(replaced)) {
                boolean needsPayload = level instanceof ServerLevel
                        && AbilityContainerRestoration.requiresPayloadRestore((ServerLevel)level, pos, entry.getValue());
                if (!needsPayload) {
                    eligibilityIter.remove();
                    this.markLiveQueueDirty(level, pos);
                    continue;
                }
            }

            // Any player within restoreDistance of the position holds back its restore this pass;
            // a distance of 0 or less skips the check.
            if (restoreDistance > 0) {
                boolean hasPlayerNear = false;
                for (Player player : level.m_6907_()) {
                    if (player.m_20183_().m_123314_(pos, restoreDistance)) {
                        hasPlayerNear = true;
                        break;
                    }
                }
                if (hasPlayerNear) continue;
            }

            eligible.add(entry);
        }

        // Running out of keys means the cycle reached its end, so cursor and end are cleared and
        // the next pass starts over from the first key, picking up entries skipped this time.
        // Stopping on a limit keeps the cursor for the next pass.
        if (!eligibilityIter.hasNext()) {
            this.solsmmnmaddon$restoreCursor = null;
            this.solsmmnmaddon$restoreCycleEnd = null;
        }

        if (eligible.isEmpty()) {
            return;
        }

        // Eligible entries are split so ordinary blocks are placed first and blocks that depend on
        // a neighbour, such as torches or doors, go after, when what they rest on may already be
        // back.
        List<Map.Entry<BlockPos, ProtectedArea.RestorationEntry>> solidBlocks = new ArrayList<>();
        List<Map.Entry<BlockPos, ProtectedArea.RestorationEntry>> supportBlocks = new ArrayList<>();

        for (Map.Entry<BlockPos, ProtectedArea.RestorationEntry> entry : eligible) {
            BlockState state = MmnmCompatibility.getRestorationBlock(entry.getValue());
            if (needsSupport(state)) {
                supportBlocks.add(entry);
            } else {
                solidBlocks.add(entry);
            }
        }

        List<BlockPos> restoredPositions = new ArrayList<>();
        // Placement has its own 2 ms budget; entries not reached stay in the queue and are found
        // again in a later cycle.
        long placementDeadline = System.nanoTime() + 2_000_000L;

        for (Map.Entry<BlockPos, ProtectedArea.RestorationEntry> entry : solidBlocks) {
            if (restoreLeft <= 0 || System.nanoTime() >= placementDeadline) break;
            BlockPos pos = entry.getKey();
            BlockState replaced = MmnmCompatibility.getRestorationBlock(entry.getValue());

            // A position already holding the state counts as placed without a write, which is how
            // entries kept only for their block-entity payload get it reapplied. The flags leave
            // out the neighbour-update bit, and a failed write leaves the entry queued.
            boolean placed = level.m_8055_(pos).equals(replaced) || level.m_7731_(pos, replaced, 2 | 16 | 64);
            if (!placed) {
                continue;
            }

            restoreBlockEntity(level, pos, entry.getValue());
            restoredPositions.add(pos);
            restorationMap.remove(pos);
            this.markLiveQueueDirty(level, pos);
            restoreLeft--;
        }

        for (Map.Entry<BlockPos, ProtectedArea.RestorationEntry> entry : supportBlocks) {
            if (restoreLeft <= 0 || System.nanoTime() >= placementDeadline) break;
            BlockPos pos = entry.getKey();
            BlockState replaced = MmnmCompatibility.getRestorationBlock(entry.getValue());

            // Support blocks whose support is not in place stay in the queue and are retried in a
            // later cycle.
            if (!canSafelyPlaceSupportBlock(level, pos, replaced)) {
                continue;
            }

            boolean placed = level.m_8055_(pos).equals(replaced) || level.m_7731_(pos, replaced, 2 | 16 | 64);
            if (!placed) {
                continue;
            }

            restoreBlockEntity(level, pos, entry.getValue());
            restoredPositions.add(pos);
            restorationMap.remove(pos);
            this.markLiveQueueDirty(level, pos);
            restoreLeft--;
        }

        // Notifies around each restored position using the block now in the world, only after all
        // of this pass's placements are done.
        for (BlockPos pos : restoredPositions) {
            BlockState state = level.m_8055_(pos);
            level.m_6289_(pos, state.m_60734_());
            level.m_46672_(pos, state.m_60734_());
        }
    }

    private static void mergeRestorationEntry(Map<BlockPos, ProtectedArea.RestorationEntry> restorationMap,
                                              BlockPos pos,
                                              ProtectedArea.RestorationEntry incoming) {
        // Stores the preferred of the existing and incoming entries under a fresh copy of the
        // position; callers here already pass canonical positions, so the second conversion yields
        // an equal key.
        BlockPos canonicalPos = toCanonicalPos(pos);
        ProtectedArea.RestorationEntry existing = restorationMap.get(canonicalPos);
        ProtectedArea.RestorationEntry preferred = choosePreferredEntry(existing, incoming);
        restorationMap.put(canonicalPos, preferred);
    }

    private static ProtectedArea.RestorationEntry choosePreferredEntry(ProtectedArea.RestorationEntry existing,
                                                                       ProtectedArea.RestorationEntry incoming) {
        // With no existing entry the incoming one is stored. Otherwise the earlier timestamp wins
        // and a tie keeps the existing entry: existing 500 against incoming 400 stores incoming,
        // while 400 against 500 keeps existing.
        if (existing == null) {
            return incoming;
        }

        /*
         * When multiple sources target the same coordinate, keep the earliest/original state.
         */
        return incoming.getTimestamp() < existing.getTimestamp() ? incoming : existing;
    }

    private static BlockPos toCanonicalPos(BlockPos pos) {
        // Builds a new BlockPos from the coordinates, so a mutable position handed in by a caller
        // cannot change a key after it has been stored.
        return new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    private static void restoreBlockEntity(Level level, BlockPos pos, ProtectedArea.RestorationEntry entry) {
        CompoundTag nbt = MmnmCompatibility.getRestorationTag(entry);
        // Entries without a saved tag restore only the block state. The tag is applied only when a
        // block entity exists at the position and its id does not conflict with the tag's; the
        // current state is passed as both old and new state.
        if (nbt != null) {
            BlockState state = level.m_8055_(pos);
            BlockEntity te = level.m_7702_(pos);
            if (te != null && isMatchingBlockEntity(te, nbt)) {
                BlockEntityRestoreHelper.restore(level, pos, state, state, nbt);
            }
        }
    }

    @Unique
    private void markLiveQueueDirty(Level level, BlockPos pos) {
        // Marks the saved protection data dirty and the snapshot manager's chunk for this
        // position; does nothing outside a server level.
        if (level instanceof ServerLevel serverLevel) {
            ProtectedAreasData.get(serverLevel).m_77762_();
            ProtectedSiteSnapshotManager.get(serverLevel.m_7654_()).markLiveQueueChunkDirty(serverLevel, (ProtectedArea)(Object)this, pos);
        }
    }

    @Unique
    private void markSnapshotQueueDirty(BlockPos pos, ProtectedArea.RestorationEntry entry) {
        // The level comes from the entry and position rather than a parameter, since the queue
        // hooks receive no level; a null result skips both marks.
        ServerLevel serverLevel = MmnmCompatibility.resolveRestorationLevel(entry, pos);
        if (serverLevel != null) {
            ProtectedAreasData.get(serverLevel).m_77762_();
            ProtectedSiteSnapshotManager.get(serverLevel.m_7654_()).markLiveQueueChunkDirty(serverLevel, (ProtectedArea)(Object)this, pos);
        }
    }

    private static boolean isMatchingBlockEntity(BlockEntity blockEntity, CompoundTag payload) {
        // A payload without an id matches any block entity, and so does a block entity whose saved
        // tag has no id; otherwise the two id strings must be equal.
        if (!payload.m_128441_("id")) {
            return true;
        }

        CompoundTag current = blockEntity.m_187480_();
        return !current.m_128441_("id") || payload.m_128461_("id").equals(current.m_128461_("id"));
    }

    private static boolean needsSupport(BlockState state) {
        // Block types that need a neighbouring or underlying block to stay in place; these go to
        // the second placement loop and are checked by canSafelyPlaceSupportBlock.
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

    private static boolean canSafelyPlaceSupportBlock(Level level, BlockPos pos, BlockState state) {
        Block block = state.m_60734_();
        // Falling blocks are placed only on a block that is not air, holds no fluid and is not
        // replaceable; otherwise placement waits for a later cycle.
        if (block instanceof FallingBlock) {
            BlockState below = level.m_8055_(pos.m_7495_());
            if (below.m_60795_()) {
                return false;
            }
            if (!below.m_60819_().m_76178_()) {
                return false;
            }
            if (below.m_247087_()) {
                return false;
            }
            return true;
        }

        // Every other support block uses the state's own survival check at this position.
        return state.m_60710_(level, pos);
    }
}

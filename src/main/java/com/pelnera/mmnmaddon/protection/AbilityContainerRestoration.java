/*
 * Keeps the block entity data of blocks inside protected areas that are queued for restoration, so
 * the data is on hand when the block is restored. Mutation hooks call capturePendingMutation or
 * captureAbilityMutation before a block with a block entity turns into another block, and both end
 * in captureQueued. captureQueued stores the live block entity tag on the restoration entry,
 * inside its BlockSnapshot through AbilityRestorationSnapshot or by replacing the entry.
 * requiresPayloadRestore later compares the stored tag with the live block entity, and
 * shouldSuppressContainerDrops reports positions that have a restoration entry.
 */
package com.pelnera.mmnmaddon.protection;

import com.pelnera.mmnmaddon.compat.MmnmCompatibility;
import com.pelnera.mmnmaddon.snapshot.SnapshotRestoreIsolation;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

public final class AbilityContainerRestoration {
    private AbilityContainerRestoration() {}

    public static void capturePendingMutation(ServerLevel level, BlockPos pos, BlockState newState) {
        // Skips internal snapshot restores and player-mined blocks, so only other changes are
        // captured.
        if (level == null || pos == null || newState == null || SnapshotRestoreIsolation.isInternalMutation(level, pos) || PlayerMinedBlockTracker.isMinedByPlayer(level, pos)) return;
        BlockState currentState = level.m_8055_(pos);
        BlockEntity blockEntity = level.m_7702_(pos);
        // Only a change to a different block at a position that now has a block entity is
        // captured; state changes within the same block are ignored.
        if (blockEntity == null || newState.m_60734_() == currentState.m_60734_()) return;
        Optional<ProtectedArea> areaOptional = ProtectedAreasData.get(level).getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        // This path never queues the position; it only fills in an entry that already exists.
        if (areaOptional.isEmpty() || findEntry(areaOptional.get(), pos) == null) return;
        captureQueued(level, areaOptional.get(), pos);
    }

    public static void captureAbilityMutation(ServerLevel level, BlockPos pos, BlockState newState) {
        if (SnapshotRestoreIsolation.isInternalMutation(level, pos)) return;
        String abilityId = AbilityProtectionRuntime.currentAbilityId();
        // Acts only while an ability id is set on this thread through AbilityProtectionRuntime.
        if (abilityId == null || abilityId.isEmpty()) return;
        BlockState currentState = level.m_8055_(pos);
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity == null || newState == null || newState.m_60734_() == currentState.m_60734_()) return;
        Optional<ProtectedArea> areaOptional = ProtectedAreasData.get(level).getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        if (areaOptional.isEmpty()) return;
        ProtectedArea area = areaOptional.get();
        if (!area.canDestroyBlocks() || !area.canRestoreBlocks()) return;
        // Abilities marked no-grief for this area, or positions locked for restore, are left out
        // of restoration.
        if (AbilityProtectionRuntime.shouldNoGrief(level, pos, abilityId)) return;
        // Queued first so captureQueued can find the entry; on its own it would stop at the
        // findEntry check.
        area.queueForRestoration(level, pos.m_7949_());
        captureQueued(level, area, pos);
    }

    public static void captureQueued(ServerLevel level, ProtectedArea area, BlockPos pos) {
        // The destroy and restore flags are checked again because this method is public and can be
        // called directly.
        if (level == null || area == null || pos == null || !area.canDestroyBlocks() || !area.canRestoreBlocks()) return;
        BlockEntity blockEntity = level.m_7702_(pos);
        ProtectedArea.RestorationEntry entry = findEntry(area, pos);
        if (blockEntity == null || entry == null) return;
        BlockSnapshot snapshot = MmnmCompatibility.getBlockSnapshot(entry);
        BlockState currentState = level.m_8055_(pos);
        BlockState expectedState = MmnmCompatibility.getRestorationBlock(entry);
        // Captures only while the live block matches the block the entry will restore, so a block
        // that was already replaced is not recorded as the original.
        if (expectedState.m_60734_() != currentState.m_60734_()) return;
        CompoundTag payload = blockEntity.m_187480_().m_6426_();
        if (snapshot != null) {
            // Snapshots carry the block entity payload through the mixed-in AbilityRestorationSnapshot interface
            String blockEntityId = payload.m_128441_("id") ? payload.m_128461_("id") : "";
            ((AbilityRestorationSnapshot) snapshot).solsmmnmaddon$setAbilityBlockEntityPayload(currentState, blockEntityId, payload);
        } else {
            // Without a snapshot the entry is swapped for one carrying the state and payload;
            // Map.replace does nothing if the position is no longer mapped.
            replaceEntry(area, pos, MmnmCompatibility.withRestorationPayload(entry, currentState, payload));
        }
    }

    /**
     * True when stored data exists and the live block entity is missing or its tag differs from
     * it; false when nothing was captured.
     */
    public static boolean requiresPayloadRestore(ServerLevel level, BlockPos pos, ProtectedArea.RestorationEntry entry) {
        BlockSnapshot snapshot = MmnmCompatibility.getBlockSnapshot(entry);
        CompoundTag expected;
        if (snapshot != null) {
            AbilityRestorationSnapshot carrier = (AbilityRestorationSnapshot) snapshot;
            if (!carrier.solsmmnmaddon$hasAbilityBlockEntityPayload()) return false;
            expected = carrier.solsmmnmaddon$getAbilityBlockEntityPayload();
        } else {
            expected = MmnmCompatibility.getRestorationTag(entry);
            if (expected == null) return false;
        }
        BlockEntity current = level.m_7702_(pos);
        return current == null || expected != null && !expected.equals(current.m_187480_());
    }

    public static boolean shouldSuppressContainerDrops(ServerLevel level, BlockPos pos) {
        // Player-mined positions never report suppression.
        if (level == null || pos == null || PlayerMinedBlockTracker.isMinedByPlayer(level, pos)) return false;
        Optional<ProtectedArea> areaOptional = ProtectedAreasData.get(level).getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        if (areaOptional.isEmpty()) return false;
        // Any restoration entry counts, whether or not a payload was captured for it.
        return findEntry(areaOptional.get(), pos) != null;
    }

    private static ProtectedArea.RestorationEntry findEntry(ProtectedArea area, BlockPos pos) {
        return area.getRestorationMap().get(pos);
    }

    private static void replaceEntry(ProtectedArea area, BlockPos pos, ProtectedArea.RestorationEntry replacement) {
        area.getRestorationMap().replace(pos, replacement);
    }
}

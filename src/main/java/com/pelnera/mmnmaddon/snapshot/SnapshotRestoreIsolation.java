/*
 * Decides whether block changes or simulation may proceed while a snapshot restore is active. It
 * also lets restore code mark its own writes. begin and end push and pop (level, position) targets
 * on a thread-local stack, and runAt wraps an action in that pair. mayMutate permits a change that
 * is the top target or lies outside restore-locked positions. maySimulate only consults the
 * simulation lock.
 */
package com.pelnera.mmnmaddon.snapshot;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class SnapshotRestoreIsolation {
    private static final ThreadLocal<Deque<MutationTarget>> ACTIVE_TARGETS =
            ThreadLocal.withInitial(ArrayDeque::new);

    private SnapshotRestoreIsolation() {
    }

    public static boolean mayMutate(Level level, BlockPos pos) {
        // Non-server levels and a null position are always allowed.
        if (!(level instanceof ServerLevel serverLevel) || pos == null) {
            return true;
        }
        if (!ProtectedSiteSnapshotManager.hasActiveRestore(serverLevel.m_7654_())) {
            return true;
        }
        // A write at the current internal target passes even inside a locked region.
        return isInternalMutation(serverLevel, pos)
                || !ProtectedSiteSnapshotManager.get(serverLevel.m_7654_()).isRestoreLocked(serverLevel, pos);
    }

    /**
     * Internal targets are not consulted here, only the simulation lock.
     */
    public static boolean maySimulate(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null || !ProtectedSiteSnapshotManager.hasActiveRestore(level.m_7654_())) {
            return true;
        }
        return !ProtectedSiteSnapshotManager.get(level.m_7654_()).isRestoreSimulationLocked(level, pos);
    }

    public static void runAt(ServerLevel level, BlockPos pos, Runnable action) {
        begin(level, pos);
        try {
            action.run();
        } finally {
            end();
        }
    }

    public static void begin(ServerLevel level, BlockPos pos) {
        ACTIVE_TARGETS.get().push(new MutationTarget(level, pos.m_7949_()));
    }

    public static void end() {
        Deque<MutationTarget> targets = ACTIVE_TARGETS.get();
        if (targets.isEmpty()) {
            // An extra end() with no matching begin does nothing.
            return;
        }
        targets.pop();
        if (targets.isEmpty()) {
            ACTIVE_TARGETS.remove();
        }
    }

    public static boolean isInternalMutation(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel) || pos == null) {
            return false;
        }
        Deque<MutationTarget> targets = ACTIVE_TARGETS.get();
        if (targets.isEmpty()) {
            return false;
        }
        MutationTarget target = targets.peek();
        // The level is compared by identity, and only the top target counts, so a nested begin for
        // another position hides the outer one.
        return target != null && target.level == serverLevel && target.pos.equals(pos);
    }

    private record MutationTarget(ServerLevel level, BlockPos pos) {
    }
}

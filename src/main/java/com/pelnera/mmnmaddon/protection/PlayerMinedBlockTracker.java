/*
 * Tells whether a position is being mined or was just mined by a player. begin and end bracket a
 * break on the current thread through a thread-local stack. remember records a position per level
 * with an expiry two ticks ahead. isMinedByPlayer checks the stack first and then the remembered
 * positions. pruneExpired sweeps a level's entries at most once per m_46467_ value.
 */
package com.pelnera.mmnmaddon.protection;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class PlayerMinedBlockTracker {
    /**
     * Remembered at time 100 it expires at 102: true at 100–102, pruned at 103.
     */
    private static final long RECENT_BREAK_TTL_TICKS = 2L;
    private static final ThreadLocal<Deque<BlockPos>> ACTIVE_MINED_POSITIONS =
            ThreadLocal.withInitial(ArrayDeque::new);
    private static final Map<ServerLevel, Map<TrackedBlockKey, Long>> RECENT_MINED_POSITIONS =
            new WeakHashMap<>();
    private static final Map<ServerLevel, Long> LAST_PRUNE_TICK = new WeakHashMap<>();

    private PlayerMinedBlockTracker() {
    }

    public static void begin(BlockPos pos) {
        ACTIVE_MINED_POSITIONS.get().push(pos.m_7949_());
    }

    /**
     * Pops when pos is on top, else removes its first occurrence, so out-of-order ends leave no
     * stale entry. An end with an empty stack only clears the thread-local.
     */
    public static void end(BlockPos pos) {
        Deque<BlockPos> minedPositions = ACTIVE_MINED_POSITIONS.get();
        if (minedPositions.isEmpty()) {
            ACTIVE_MINED_POSITIONS.remove();
            return;
        }
        if (pos.equals(minedPositions.peek())) {
            minedPositions.pop();
        } else {
            minedPositions.removeFirstOccurrence(pos);
        }
        if (minedPositions.isEmpty()) {
            ACTIVE_MINED_POSITIONS.remove();
        }
    }

    public static void remember(ServerLevel level, BlockPos pos) {
        pruneExpired(level);
        recent(level).put(
                new TrackedBlockKey(level.m_46472_().m_135782_().toString(), pos),
                level.m_46467_() + RECENT_BREAK_TTL_TICKS);
    }

    public static boolean isMinedByPlayer(ServerLevel level, BlockPos pos) {
        Deque<BlockPos> minedPositions = ACTIVE_MINED_POSITIONS.get();
        // The active stack ignores the level, so a position being mined matches in any level on
        // this thread.
        if (!minedPositions.isEmpty() && minedPositions.contains(pos)) {
            return true;
        }

        pruneExpired(level);
        Long expiresAt = recent(level).get(new TrackedBlockKey(level.m_46472_().m_135782_().toString(), pos));
        return expiresAt != null && expiresAt >= level.m_46467_();
    }

    private static Map<TrackedBlockKey, Long> recent(ServerLevel level) {
        return RECENT_MINED_POSITIONS.computeIfAbsent(level, ignored -> new HashMap<>());
    }

    private static void pruneExpired(ServerLevel level) {
        long gameTime = level.m_46467_();
        // Stores the current time before checking, so later calls in the same tick skip the sweep.
        Long previous = LAST_PRUNE_TICK.put(level, gameTime);
        // gameTime is a primitive long, so previous is unboxed and compared by value.
        if (previous != null && previous == gameTime) {
            return;
        }

        Iterator<Map.Entry<TrackedBlockKey, Long>> iterator = recent(level).entrySet().iterator();
        while (iterator.hasNext()) {
            // Strictly less than: an entry expiring at T survives through T.
            if (iterator.next().getValue() < gameTime) {
                iterator.remove();
            }
        }
    }

    /**
     * Key equal by dimension string and by pos.m_7949_(), so the same coordinates in another
     * dimension are a separate entry.
     */
    private static final class TrackedBlockKey {
        private final String dimensionKey;
        private final BlockPos pos;

        private TrackedBlockKey(String dimensionKey, BlockPos pos) {
            this.dimensionKey = dimensionKey;
            this.pos = pos.m_7949_();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof TrackedBlockKey key)) {
                return false;
            }
            return dimensionKey.equals(key.dimensionKey) && pos.equals(key.pos);
        }

        @Override
        public int hashCode() {
            return Objects.hash(dimensionKey, pos);
        }
    }
}

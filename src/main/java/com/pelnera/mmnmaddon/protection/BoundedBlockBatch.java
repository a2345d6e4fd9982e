/*
 * Runs an action over a bounded prefix of a list and removes every item it looked at.
 */
package com.pelnera.mmnmaddon.protection;

import java.util.List;
import java.util.function.Predicate;

public final class BoundedBlockBatch {
    private BoundedBlockBatch() {
    }

    /**
     * Takes at most min(size, 2048) items from the front. It stops after max(1, limit) actions
     * return true, or once budgetNanos has passed, though the first item always runs. With limit
     * 0, one success ends the drain.
     */
    public static <T> void drain(List<T> queue, int limit, long budgetNanos, Predicate<T> action) {
        int available = Math.min(queue.size(), 2048);
        int consumed = 0;
        int completed = 0;
        long start = System.nanoTime();

        try {
            while (consumed < available
                    && completed < Math.max(1, limit)
                    && (consumed == 0 || System.nanoTime() - start < budgetNanos)) {
                T value = queue.get(consumed);
                if (action.test(value)) {
                    completed++;
                }
                consumed++;
            }
        } finally {
            // Runs even when the action throws, and the throwing item was not counted, so it stays
            // at the head.
            queue.subList(0, consumed).clear();
        }
    }
}

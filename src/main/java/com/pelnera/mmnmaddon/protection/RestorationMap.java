/*
 * A TreeMap of block positions ordered by y, then x, then z. Its put keeps whichever value has the
 * smaller timestamp.
 */
package com.pelnera.mmnmaddon.protection;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.ToLongFunction;

import net.minecraft.core.BlockPos;

public final class RestorationMap<K extends BlockPos, V> extends TreeMap<K, V> {
    private final ToLongFunction<V> timestamp;

    public RestorationMap(ToLongFunction<V> timestamp) {
        super(Comparator.<K>comparingInt(pos -> pos.m_123342_())
                .thenComparingInt(pos -> pos.m_123341_())
                .thenComparingInt(pos -> pos.m_123343_()));
        this.timestamp = timestamp;
    }

    @Override
    public V put(K key, V value) {
        V existing = super.get(key);
        // Existing timestamp 5: a new value at 7 or 5 is ignored and the existing one returned,
        // while one at 3 replaces it.
        if (existing != null && timestamp.applyAsLong(existing) <= timestamp.applyAsLong(value)) {
            return existing;
        }
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> entries) {
        // Routes each entry through put so every one passes the timestamp check.
        entries.forEach(this::put);
    }
}

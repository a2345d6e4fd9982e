// Stand-in for Minecraft's net.minecraft.core.GlobalPos: a dimension key plus a block position, value equality.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class GlobalPos {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;

    private GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    // of
    public static GlobalPos m_122643_(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos); }

    // dimension
    public ResourceKey<Level> m_122640_() { return dimension; }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlobalPos g && g.dimension.equals(dimension) && g.pos.equals(pos);
    }

    @Override
    public int hashCode() { return 31 * dimension.hashCode() + pos.hashCode(); }

    @Override
    public String toString() { return dimension + " " + pos; }
}

// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DoubleBlockHalf: upper/lower half of a two-block block.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER;

    @Override
    public String toString() { return this == UPPER ? "upper" : "lower"; }
}

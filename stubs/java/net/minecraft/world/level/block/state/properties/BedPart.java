// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BedPart: head/foot of a bed.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD, FOOT;

    @Override
    public String toString() { return this == HEAD ? "head" : "foot"; }
}

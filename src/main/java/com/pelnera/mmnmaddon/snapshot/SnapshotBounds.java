/*
 * Holds the inclusive block box a snapshot covers. from() builds it once from a level and a
 * protected area, and save() and load() round-trip it through six named int entries of a
 * CompoundTag. Callers then ask it for its volume, its chunk span and whether a position lies
 * inside, optionally with padding. Instances never change after construction, and equals and
 * hashCode compare all six fields.
 */
package com.pelnera.mmnmaddon.snapshot;

import com.pelnera.mmnmaddon.data.AbilityProtectionAreaShape;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;

/**
 * Inclusive block bounds of a protected site as a snapshot saves and restores them. Cuboid bounds
 * are used when the site has them, else the centre plus and minus the size; Y always stays within
 * the level's build height.
 */
final class SnapshotBounds {
    /**
     * Both ends of every axis are inclusive, so a box with min equal to max on each axis still
     * holds one block.
     */
    final int minX;
    final int minY;
    final int minZ;
    final int maxX;
    final int maxY;
    final int maxZ;

    /**
     * Private so that every instance comes from from() or load().
     */
    private SnapshotBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    static SnapshotBounds from(ServerLevel level, ProtectedArea area) {
        int minX, minY, minZ, maxX, maxY, maxZ;
        // The shape's own cuboid bounds are read only when the shape reports that it has them and
        // the area really implements the shape type; otherwise the centred cube below is used.
        if (AbilityProtectionAreaShape.hasCuboidBounds(area) && area instanceof AbilityProtectionAreaShape shape) {
            minX = shape.solsMmnmAddon$getMinX();
            minY = shape.solsMmnmAddon$getMinY();
            minZ = shape.solsMmnmAddon$getMinZ();
            maxX = shape.solsMmnmAddon$getMaxX();
            maxY = shape.solsMmnmAddon$getMaxY();
            maxZ = shape.solsMmnmAddon$getMaxZ();
        } else {
            // Example: centre (0, 64, 0) with size 10 gives -10..10 on X and Z and 54..74 on Y
            // before the Y clamp, a cube 21 blocks wide.
            BlockPos center = area.getCenter();
            int size = area.getSize();
            minX = center.m_123341_() - size;
            minY = center.m_123342_() - size;
            minZ = center.m_123343_() - size;
            maxX = center.m_123341_() + size;
            maxY = center.m_123342_() + size;
            maxZ = center.m_123343_() + size;
        }
        // The build height's upper value is exclusive.
        minY = Math.max(minY, level.m_141937_());
        maxY = Math.min(maxY, level.m_151558_() - 1);
        return new SnapshotBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * The keys must match the names save() writes.
     */
    static SnapshotBounds load(CompoundTag tag) {
        return new SnapshotBounds(tag.m_128451_("minX"), tag.m_128451_("minY"), tag.m_128451_("minZ"),
                tag.m_128451_("maxX"), tag.m_128451_("maxY"), tag.m_128451_("maxZ"));
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("minX", this.minX);
        tag.m_128405_("minY", this.minY);
        tag.m_128405_("minZ", this.minZ);
        tag.m_128405_("maxX", this.maxX);
        tag.m_128405_("maxY", this.maxY);
        tag.m_128405_("maxZ", this.maxZ);
        return tag;
    }

    /**
     * Zero when any axis is empty, for example a site lying wholly outside the build height.
     */
    long volume() {
        // Widening to long before subtracting keeps spans near the int limits from overflowing.
        // Example: -10..10 on all axes gives 21 * 21 * 21 = 9261.
        long width = (long) this.maxX - this.minX + 1;
        long height = (long) this.maxY - this.minY + 1;
        long depth = (long) this.maxZ - this.minZ + 1;
        return width <= 0 || height <= 0 || depth <= 0 ? 0 : width * height * depth;
    }

    long chunkCount() {
        // Shifting right by 4 floors towards negative infinity, so X from -10 to 10 spans chunks
        // -1 and 0. With the same span on Z that gives 2 * 2 = 4 chunks.
        return ((long) this.maxChunkX() - this.minChunkX() + 1) * ((long) (this.maxZ >> 4) - this.minChunkZ() + 1);
    }

    int minChunkX() {
        return this.minX >> 4;
    }

    int maxChunkX() {
        return this.maxX >> 4;
    }

    int minChunkZ() {
        return this.minZ >> 4;
    }

    boolean contains(int x, int y, int z) {
        return this.containsWithVerticalPadding(x, y, z, 0);
    }

    /**
     * Padding widens only the Y range, while X and Z keep the exact bounds. A padding of 0 is the
     * same test as contains().
     */
    boolean containsWithVerticalPadding(int x, int y, int z, int padding) {
        return x >= this.minX && x <= this.maxX && z >= this.minZ && z <= this.maxZ
                && y >= this.minY - padding && y <= this.maxY + padding;
    }

    /**
     * Unlike containsWithVerticalPadding, this widens all three axes by the padding.
     */
    boolean containsExpanded(int x, int y, int z, int padding) {
        return x >= this.minX - padding && x <= this.maxX + padding && z >= this.minZ - padding && z <= this.maxZ + padding
                && y >= this.minY - padding && y <= this.maxY + padding;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SnapshotBounds bounds && this.minX == bounds.minX && this.minY == bounds.minY
                && this.minZ == bounds.minZ && this.maxX == bounds.maxX && this.maxY == bounds.maxY && this.maxZ == bounds.maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ);
    }

    @Override
    public String toString() {
        // Prints the min corner, then " -> ", then the max corner, for example "-10, 54, -10 ->
        // 10, 74, 10".
        return this.minX + ", " + this.minY + ", " + this.minZ + " -> " + this.maxX + ", " + this.maxY + ", " + this.maxZ;
    }
}

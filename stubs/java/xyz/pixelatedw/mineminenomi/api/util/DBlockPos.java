// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.util.DBlockPos: a block position that also names its dimension.
package xyz.pixelatedw.mineminenomi.api.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class DBlockPos extends BlockPos {
    private final ResourceKey<Level> dimension;

    public DBlockPos(int x, int y, int z, ResourceKey<Level> dimension) {
        super(x, y, z);
        this.dimension = dimension;
    }

    public ResourceKey<Level> getDimension() {
        return this.dimension;
    }
}

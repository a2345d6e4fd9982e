// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.blockgen.RandomBlockPlacer: places each block it is given with a
// chance, through NuWorld.
package xyz.pixelatedw.mineminenomi.api.blockgen;

import java.util.Collection;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import xyz.pixelatedw.mineminenomi.api.NuWorld;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

public class RandomBlockPlacer {
    private final Random random = new Random();
    private final float chance;

    public RandomBlockPlacer(float chance) {
        this.chance = chance;
    }

    public void placeNext(Level level, BlockPos pos, BlockState state, int flags, BlockProtectionRule rule) {
        if (this.random.nextFloat() < this.chance) {
            NuWorld.setBlockState(level, pos, state, flags, rule);
        }
    }

    public void placeAll(Level level, Collection<BlockPos> positions, BlockState state, int flags, BlockProtectionRule rule) {
        for (BlockPos pos : positions) {
            this.placeNext(level, pos, state, flags, rule);
        }
    }
}

// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.blockgen.SimpleBlockPlacer: places every block it is given,
// through NuWorld.
package xyz.pixelatedw.mineminenomi.api.blockgen;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import xyz.pixelatedw.mineminenomi.api.NuWorld;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

public class SimpleBlockPlacer {
    public void placeNext(Level level, BlockPos pos, BlockState state, int flags, BlockProtectionRule rule) {
        NuWorld.setBlockState(level, pos, state, flags, rule);
    }

    public void placeAll(Level level, Collection<BlockPos> positions, BlockState state, int flags, BlockProtectionRule rule) {
        for (BlockPos pos : positions) {
            this.placeNext(level, pos, state, flags, rule);
        }
    }
}

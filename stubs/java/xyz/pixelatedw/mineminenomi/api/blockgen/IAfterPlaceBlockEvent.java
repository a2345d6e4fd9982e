// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.blockgen.IAfterPlaceBlockEvent: called after a queued block is placed.
package xyz.pixelatedw.mineminenomi.api.blockgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface IAfterPlaceBlockEvent {
    void placed(BlockPos pos, BlockState oldState, BlockState newState);
}

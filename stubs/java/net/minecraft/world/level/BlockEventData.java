// Stand-in for Minecraft's net.minecraft.world.level.BlockEventData: a queued block event (position, block, two params).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public record BlockEventData(BlockPos f_45529_, Block f_45530_, int f_45531_, int f_45532_) {
}

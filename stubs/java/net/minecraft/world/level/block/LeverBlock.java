// Stand-in for Minecraft's net.minecraft.world.level.block.LeverBlock: a lever held by a neighbouring block (breaks without any).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class LeverBlock extends Block {
    public LeverBlock(float strength, Property<?>... properties) {
        super(strength, properties);
    }

    @Override
    public boolean isSolidBlock() { return false; }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return supportedAround(level, pos); }
}

// Stand-in for Minecraft's net.minecraft.world.level.block.LanternBlock: a lantern standing on or hanging from a block (breaks without either).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class LanternBlock extends Block {
    public LanternBlock(float strength, Property<?>... properties) {
        super(strength, properties);
    }

    @Override
    public boolean isSolidBlock() { return false; }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return supportedBelow(level, pos) || level.m_8055_(pos.m_7494_()).m_280296_();
    }
}

// Stand-in for Minecraft's net.minecraft.world.level.block.SnowLayerBlock: snow layers lying on a block (breaks without it).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class SnowLayerBlock extends Block {
    public SnowLayerBlock(float strength, Property<?>... properties) {
        super(strength, properties);
    }

    @Override
    public boolean isSolidBlock() { return false; }

    /**
     * The game also refuses ice and barriers, and accepts soul sand.
     */
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return supportedBelow(level, pos); }
}

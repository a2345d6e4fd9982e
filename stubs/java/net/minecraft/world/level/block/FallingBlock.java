// Stand-in for Minecraft's net.minecraft.world.level.block.FallingBlock: sand/gravel. Placing it or changing a neighbour
// schedules a tick; on the tick, with free space below, it turns into a FallingBlockEntity (m_201971_ fall).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class FallingBlock extends Block {
    public FallingBlock(float strength, Property<?>... properties) {
        super(strength, properties);
    }

    // getDelayAfterPlace
    protected int m_7198_() { return 2; }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.m_186460_(pos, this, m_7198_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        level.m_186460_(pos, this, m_7198_());
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (m_53241_(level.m_8055_(pos.m_7495_())) && pos.m_123342_() >= level.m_141937_()) {
            FallingBlockEntity.m_201971_(level, pos, state);
        }
    }

    // isFree: air, fluids and replaceable blocks let a falling block through
    public static boolean m_53241_(BlockState state) {
        return state.m_60795_() || state.m_247087_();
    }
}

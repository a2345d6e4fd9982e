// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock: the block form of a fluid (water, lava); its LEVEL
// property holds the fluid amount (0 = source), placing it schedules a fluid tick.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

/**
 * Always schedules a fluid tick on placement or neighbour change; the game's LiquidBlock first
 * checks whether lava meeting water should become another block, and skips the tick then.
 */
public class LiquidBlock extends Block {
    private final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid) {
        super(100.0F, BlockStateProperties.f_61422_);
        this.fluid = fluid;
    }

    public FlowingFluid getFluid() { return fluid; }

    @Override
    public boolean isSolidBlock() { return false; }

    @Override
    public boolean isReplaceable() { return true; }

    @Override
    public FluidState fluidStateOf(BlockState state) { return fluid.stateOfBlockLevel(state.m_61143_(BlockStateProperties.f_61422_)); }

    @Override
    protected List<ItemStack> dropsOf(BlockState state, BlockEntity blockEntity) { return List.of(); }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.m_186469_(pos, fluid, fluid.m_6718_(level));
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        level.m_186469_(pos, fluid, fluid.m_6718_(level));
    }
}

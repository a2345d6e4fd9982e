// Stand-in for Minecraft's net.minecraft.world.level.block.DoorBlock: two halves (HALF f_52730_); the lower one stands on a
// block, the upper one on the lower one and goes (without drops) when that goes; only the lower half drops the item.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = BlockStateProperties.f_61374_;
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_;
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.f_61401_;

    public DoorBlock(float strength) {
        super(strength, f_52726_, f_52727_, f_52730_);
        m_49959_(m_49966_().m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    @Override
    public boolean isSolidBlock() { return false; }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        if (state.m_61143_(f_52730_) == DoubleBlockHalf.UPPER) {
            BlockState below = level.m_8055_(pos.m_7495_());
            return below.m_60713_(this) && below.m_61143_(f_52730_) == DoubleBlockHalf.LOWER;
        }
        return supportedBelow(level, pos);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Redstone is ignored here, while Minecraft's door opens and closes on neighbour power in
        // this method and removes an unsupported half through shape updates.
        if (!level.m_5776_() && !m_7898_(state, level, pos)) {
            level.m_46961_(pos, state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER);
        }
    }

    @Override
    protected List<ItemStack> dropsOf(BlockState state, BlockEntity blockEntity) {
        return state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? super.dropsOf(state, blockEntity) : List.of();
    }
}

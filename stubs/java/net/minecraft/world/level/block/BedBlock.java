// Stand-in for Minecraft's net.minecraft.world.level.block.BedBlock: two parts (PART head/foot, FACING towards the head);
// each part needs the other, only the foot drops the item.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BedBlock extends Block {
    public static final DirectionProperty f_54117_ = BlockStateProperties.f_61374_;
    public static final EnumProperty<BedPart> f_49440_ = BlockStateProperties.f_61391_;

    public BedBlock(float strength) {
        super(strength, f_54117_, f_49440_);
        m_49959_(m_49966_().m_61124_(f_49440_, BedPart.FOOT));
    }

    @Override
    public boolean isSolidBlock() { return false; }

    private static BlockPos otherPart(BlockState state, BlockPos pos) {
        Direction facing = state.m_61143_(f_54117_);
        return state.m_61143_(f_49440_) == BedPart.FOOT ? pos.m_121945_(facing) : pos.m_121945_(facing.m_122424_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Unlike the game's bed, which removes a half without drops by returning air from
        // updateShape, this stub breaks it here in neighborChanged, still without drops.
        if (!level.m_5776_() && neighborPos.equals(otherPart(state, pos)) && !level.m_8055_(neighborPos).m_60713_(this)) {
            level.m_46961_(pos, false);
        }
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    @Override
    protected List<ItemStack> dropsOf(BlockState state, BlockEntity blockEntity) {
        // In the game the bed's loot table drops the item only from the head half, whereas this
        // stub drops it only from the foot.
        return state.m_61143_(f_49440_) == BedPart.FOOT ? super.dropsOf(state, blockEntity) : List.of();
    }
}

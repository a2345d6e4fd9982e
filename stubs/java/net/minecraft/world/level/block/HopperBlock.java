// Stand-in for Minecraft's net.minecraft.world.level.block.HopperBlock: a container block whose block entity ticks (moving items
// down from a container above into one below); its contents drop when it is removed.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlock extends Block implements EntityBlock {
    public HopperBlock(float strength) {
        // Unlike the game's hopper, which has a facing (down or sideways) and an enabled state,
        // this one defines no properties.
        super(strength, 4.8F);
    }

    @Override
    public boolean isSolidBlock() { return false; }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HopperBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return level.m_5776_() || type != BlockEntityType.f_58933_ ? null : (BlockEntityTicker<T>) (BlockEntityTicker<HopperBlockEntity>) HopperBlockEntity::m_155573_;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof HopperBlockEntity hopper) {
            for (int i = 0; i < hopper.m_6643_(); i++) {
                ItemStack stack = hopper.m_8016_(i);
                if (!stack.m_41619_()) {
                    // Each non-empty stack drops whole at the block centre, not split and
                    // scattered as the game's Containers.dropContents does.
                    level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack));
                }
            }
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}

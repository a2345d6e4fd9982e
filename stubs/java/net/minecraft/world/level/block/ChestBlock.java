// Stand-in for Minecraft's net.minecraft.world.level.block.ChestBlock: a container block with a ChestBlockEntity; when it is
// removed its contents drop as item entities (like the game's Containers.dropContents).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class ChestBlock extends Block implements EntityBlock {
    public static final DirectionProperty f_51478_ = BlockStateProperties.f_61374_;

    public ChestBlock(float strength) {
        super(strength, f_51478_, BlockStateProperties.f_61362_);
    }

    @Override
    public boolean isSolidBlock() { return false; }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof ChestBlockEntity chest) {
            for (int i = 0; i < chest.m_6643_(); i++) {
                ItemStack stack = chest.m_8016_(i);
                if (!stack.m_41619_()) {
                    // Unlike the game's Containers.dropContents, which splits stacks into
                    // random-sized pieces at random offsets, this drops each non-empty stack whole
                    // at the block centre.
                    level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack));
                }
            }
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}

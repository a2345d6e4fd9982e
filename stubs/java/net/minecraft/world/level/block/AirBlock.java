// Stand-in for Minecraft's net.minecraft.world.level.block.AirBlock: empty space (no drops, replaceable).
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class AirBlock extends Block {
    public AirBlock() {
        super(0.0F);
    }

    @Override
    public boolean isAirBlock() { return true; }

    @Override
    public boolean isSolidBlock() { return false; }

    @Override
    public boolean isReplaceable() { return true; }

    @Override
    protected List<ItemStack> dropsOf(BlockState state, BlockEntity blockEntity) { return List.of(); }
}

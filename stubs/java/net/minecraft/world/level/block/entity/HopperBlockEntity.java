// Stand-in for Minecraft's net.minecraft.world.level.block.entity.HopperBlockEntity: 5 slots; every 8 ticks its ticker moves one
// item from a container above into itself and one item from itself into a container below.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends BaseContainerBlockEntity {
    private int cooldown;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.f_58933_, pos, state, 5);
    }

    // pushItemsTick
    public static void m_155573_(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        if (--hopper.cooldown > 0) return;
        // Resets the cooldown even when nothing moved; the game sets 8 only after a transfer and
        // skips powered hoppers.
        hopper.cooldown = 8;
        boolean changed = false;
        // Pushes only straight down and pulls no item entities, unlike the game's hopper, which
        // pushes toward its facing.
        if (level.m_7702_(pos.m_7495_()) instanceof Container below) changed |= moveOne(hopper, below);
        if (level.m_7702_(pos.m_7494_()) instanceof Container above) changed |= moveOne(above, hopper);
        if (changed) hopper.m_6596_();
    }

    // moves one item of the first non-empty slot of `from` into a free or matching slot of `to`
    private static boolean moveOne(Container from, Container to) {
        for (int i = 0; i < from.m_6643_(); i++) {
            ItemStack stack = from.m_8020_(i);
            if (stack.m_41619_()) continue;
            for (int j = 0; j < to.m_6643_(); j++) {
                ItemStack target = to.m_8020_(j);
                if (target.m_41619_()) {
                    ItemStack one = stack.m_41777_();
                    one.m_41764_(1);
                    to.m_6836_(j, one);
                } else if (ItemStack.m_150942_(target, stack) && target.m_41613_() < target.m_41720_().m_41459_()) {
                    target.m_41769_(1);
                    to.m_6836_(j, target);
                } else {
                    continue;
                }
                stack.m_41774_(1);
                from.m_6836_(i, stack.m_41619_() ? ItemStack.f_41583_ : stack);
                return true;
            }
            // Gives up once the first non-empty slot finds no room; the game's hopper goes on to
            // try its later slots.
            return false;
        }
        return false;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        cooldown = tag.m_128451_("TransferCooldown");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("TransferCooldown", cooldown);
    }
}

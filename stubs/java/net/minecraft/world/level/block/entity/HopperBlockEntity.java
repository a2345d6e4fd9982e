// Stand-in for Minecraft's net.minecraft.world.level.block.entity.HopperBlockEntity: 5 slots; every 8 ticks its ticker moves one
// item from a container above into itself and one item from itself into a container below.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends BlockEntity implements Container {
    private final List<ItemStack> items = new ArrayList<>();
    private int cooldown;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.f_58933_, pos, state);
        for (int i = 0; i < 5; i++) items.add(ItemStack.f_41583_);
    }

    // pushItemsTick
    public static void m_155573_(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        if (--hopper.cooldown > 0) return;
        hopper.cooldown = 8;
        boolean changed = false;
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
            return false;
        }
        return false;
    }

    @Override
    public int m_6643_() { return items.size(); }

    @Override
    public boolean m_7983_() {
        for (ItemStack stack : items) if (!stack.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) { return items.get(slot); }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        m_6596_();
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack old = items.get(slot);
        items.set(slot, ItemStack.f_41583_);
        return old;
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        m_6211_();
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128445_("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.m_41712_(entry));
        }
        cooldown = tag.m_128451_("TransferCooldown");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128344_("Slot", (byte) i);
            items.get(i).m_41739_(entry);
            list.add(entry);
        }
        tag.m_128365_("Items", list);
        tag.m_128405_("TransferCooldown", cooldown);
    }
}

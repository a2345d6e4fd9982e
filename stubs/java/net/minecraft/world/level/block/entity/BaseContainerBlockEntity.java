// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BaseContainerBlockEntity: a block entity with a fixed
// number of item slots, saved as "Items" (each with its "Slot"), so container contents can be saved and restored.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final List<ItemStack> items = new ArrayList<>();

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        for (int i = 0; i < size; i++) items.add(ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() { return items.size(); }

    @Override
    public ItemStack m_8020_(int slot) { return items.get(slot); }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Stores the stack with its count as given; the game's chest caps the count at the
        // container's stack limit.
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
    public boolean m_7983_() {
        for (ItemStack stack : items) if (!stack.m_41619_()) return false;
        return true;
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
    }

    /**
     * Reads no "Lock" or "CustomName" tag, and the save below writes none, unlike the game's
     * class.
     */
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
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128344_("Slot", (byte) i);
            stack.m_41739_(entry);
            list.add(entry);
        }
        tag.m_128365_("Items", list);
    }
}

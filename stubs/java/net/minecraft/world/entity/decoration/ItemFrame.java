// Stand-in for Minecraft's net.minecraft.world.entity.decoration.ItemFrame: a hanging frame holding an item ("Item").
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class ItemFrame extends HangingEntity {
    private ItemStack item = ItemStack.f_41583_;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    public ItemFrame(Level level, BlockPos pos, Direction facing) {
        super(EntityType.f_20462_, level, pos, facing);
    }

    // getItem / setItem
    public ItemStack m_31822_() { return item; }
    public void m_31805_(ItemStack stack) { this.item = stack; }

    /**
     * This stub drops one fixed stack and never the held item, whereas the game's frame also drops
     * the item it holds.
     */
    @Override
    protected ItemStack dropItem() { return new ItemStack(Items.f_42398_); }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }
}

// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item, a count and an optional tag; saved as {id, Count, tag}.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class ItemStack {
    // EMPTY
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Block block) {
        this(block.m_5456_(), 1);
    }

    public ItemStack(Block block, int count) {
        this(block.m_5456_(), count);
    }

    // of(tag)
    public static ItemStack m_41712_(CompoundTag tag) {
        Item item = Item.byId(ResourceLocation.m_135820_(tag.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, tag.m_128445_("Count"));
        if (tag.m_128441_("tag")) stack.tag = tag.m_128469_("tag").m_6426_();
        return stack;
    }

    // isEmpty / getItem / getCount / setCount / grow / shrink
    public boolean m_41619_() { return this == f_41583_ || item == null || count <= 0; }
    /**
     * Only the EMPTY instance, a null item or a count of zero or less makes a stack empty in this
     * stub, unlike Minecraft, which also treats a stack of air as empty.
     */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41769_(int n) { this.count += n; }
    public void m_41774_(int n) { this.count -= n; }

    // getTag / getOrCreateTag / setTag / hasTag
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
    public void m_41751_(CompoundTag tag) { this.tag = tag; }
    /**
     * Gives true for an empty stack that still holds a non-empty tag, unlike Minecraft, whose
     * hasTag is false for any empty stack.
     */
    public boolean m_41782_() { return tag != null && !tag.m_128456_(); }

    // copy
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    // save
    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", Item.idOf(m_41720_()).toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    // matches (item, count, tag) / isSameItemSameTags
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
        return a.item == b.item && java.util.Objects.equals(a.tag, b.tag);
    }

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}

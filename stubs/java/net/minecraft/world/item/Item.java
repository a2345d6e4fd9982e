// Stand-in for Minecraft's net.minecraft.world.item.Item: an item kind with its id (kept in a plain id map here, filled by
// Blocks and Items) and the block it places, if any.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class Item {
    private static final Map<ResourceLocation, Item> BY_ID = new LinkedHashMap<>();
    private static final Map<Item, ResourceLocation> IDS = new HashMap<>();
    private static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    public Item() {
    }

    // Stand-in registration (the game's item registry).
    public static <T extends Item> T register(ResourceLocation id, T item) {
        BY_ID.put(id, item);
        IDS.put(item, id);
        if (item instanceof BlockItem blockItem) BY_BLOCK.put(blockItem.m_40614_(), item);
        return item;
    }

    public static Item byId(ResourceLocation id) { return BY_ID.get(id); }

    public static ResourceLocation idOf(Item item) {
        ResourceLocation id = IDS.get(item);
        return id == null ? new ResourceLocation("air") : id;
    }

    // byBlock
    public static Item m_41439_(Block block) { return BY_BLOCK.get(block); }

    // getMaxStackSize
    public int m_41459_() { return 64; }

    // getDescriptionId
    public String m_5524_() { return "item." + idOf(this).toString().replace(':', '.'); }

    @Override
    public String toString() { return idOf(this).m_135815_(); }
}

// Stand-in for Minecraft's net.minecraft.world.Container: a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    // getContainerSize / isEmpty / getItem / setItem / removeItemNoUpdate / clearContent
    int m_6643_();

    boolean m_7983_();

    ItemStack m_8020_(int slot);

    void m_6836_(int slot, ItemStack stack);

    ItemStack m_8016_(int slot);

    void m_6211_();
}

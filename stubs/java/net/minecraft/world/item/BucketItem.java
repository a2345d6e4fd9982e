// Stand-in for Minecraft's net.minecraft.world.item.BucketItem: a bucket holding a fluid (or empty).
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content) {
        this.content = content;
    }

    // Forge: getFluid
    public Fluid getFluid() { return content; }

    @Override
    public int m_41459_() { return 1; }
}

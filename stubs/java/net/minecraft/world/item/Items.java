// Stand-in for Minecraft's net.minecraft.world.item.Items: a few plain items (block items come from Blocks).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    static {
        Blocks.bootstrap();
    }

    // AIR / BUCKET / WATER_BUCKET / LAVA_BUCKET / STICK / DIAMOND
    public static final Item f_41852_ = Item.register(new ResourceLocation("air"), new Item());
    /**
     * Only six items are registered here, while Minecraft registers every vanilla item in this
     * class.
     */
    public static final Item f_42446_ = Item.register(new ResourceLocation("bucket"), new BucketItem(Fluids.f_76191_));
    public static final Item f_42447_ = Item.register(new ResourceLocation("water_bucket"), new BucketItem(Fluids.f_76193_));
    public static final Item f_42448_ = Item.register(new ResourceLocation("lava_bucket"), new BucketItem(Fluids.f_76195_));
    public static final Item f_42398_ = Item.register(new ResourceLocation("stick"), new Item());
    public static final Item f_42415_ = Item.register(new ResourceLocation("diamond"), new Item());

    private Items() {
    }
}

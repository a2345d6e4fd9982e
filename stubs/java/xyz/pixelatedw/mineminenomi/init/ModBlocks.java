// Stand-in for MMNM's block registry: only the wanted poster package, a plain block registered under
// mineminenomi:wanted_poster_package with its item.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class ModBlocks {
    public static final Block WANTED_POSTER_PACKAGE = new Block(1.0F);

    public static void init() {
        ResourceLocation key = new ResourceLocation("mineminenomi", "wanted_poster_package");
        if (!ForgeRegistries.BLOCKS.containsKey(key)) {
            Registry.m_122965_(BuiltInRegistries.f_256975_, key, WANTED_POSTER_PACKAGE);
            ForgeRegistries.BLOCKS.register(key, WANTED_POSTER_PACKAGE);
            Item.register(key, new BlockItem(WANTED_POSTER_PACKAGE));
        }
    }
}

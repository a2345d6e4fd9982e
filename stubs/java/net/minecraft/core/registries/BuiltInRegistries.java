// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the block and block entity type registries (filled by the world stand-ins).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    // BLOCK, defaulted to minecraft:air
    public static final Registry<Block> f_256975_ = new Registry<>(new ResourceLocation("air"));
    // BLOCK_ENTITY_TYPE
    public static final Registry<BlockEntityType<?>> f_257049_ = new Registry<>(null);

    private BuiltInRegistries() {
    }
}

// Stand-in for net.minecraftforge.registries.ForgeRegistries: the registries the project reads.
package net.minecraftforge.registries;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/**
 * Each registry here starts as an empty map, unlike Forge's, which already hold the game's
 * entries.
 */
public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new IForgeRegistry<>("blocks");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new IForgeRegistry<>("entity_types");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new IForgeRegistry<>("sound_events");

    private ForgeRegistries() {
    }
}

// Stand-in for Minecraft's net.minecraft.core.HolderGetter: here only a lookup of a registered value by its id.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface HolderGetter<T> {
    Optional<T> lookup(ResourceLocation id);
}

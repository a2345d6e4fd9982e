// Stand-in for Minecraft's net.minecraft.core.Registry: a plain id <-> value map (optionally with a default entry, like the block
// registry's air).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceLocation defaultId) {
        this.defaultId = defaultId;
    }

    // register(registry, id, value)
    public static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    // register(registry, "id", value)
    public static <V, T extends V> T m_122961_(Registry<V> registry, String id, T value) {
        return m_122965_(registry, new ResourceLocation(id), value);
    }

    // getKey(value): the default id for an unknown value in a defaulted registry, else null
    public ResourceLocation m_7981_(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    // get(id): the default entry for an unknown id in a defaulted registry, else null
    public T m_7745_(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    // asLookup: looks values up by id (no default)
    public HolderGetter<T> m_255303_() { return id -> Optional.ofNullable(byId.get(id)); }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }
}

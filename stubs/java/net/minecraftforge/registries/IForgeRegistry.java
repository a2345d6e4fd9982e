// Stand-in for net.minecraftforge.registries.IForgeRegistry: a plain id <-> value map kept in registration order.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Forge's registries, this one never locks, so register still works after the registration
 * phase; getValue also gives null for an unknown id, where Forge's defaulted registries, such as
 * blocks, give their default.
 */
public class IForgeRegistry<V> {
    private final String name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public IForgeRegistry(String name) {
        this.name = name;
    }

    // Stand-in only: the owners of the registered classes (or the host) add entries; an id is registered once.
    public synchronized V register(ResourceLocation key, V value) {
        if (this.byKey.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate " + this.name + " registration " + key);
        }
        this.byKey.put(key, value);
        this.byValue.put(value, key);
        return value;
    }

    public synchronized V getValue(ResourceLocation key) {
        return this.byKey.get(key);
    }

    public synchronized ResourceLocation getKey(V value) {
        return this.byValue.get(value);
    }

    public synchronized boolean containsKey(ResourceLocation key) {
        return this.byKey.containsKey(key);
    }

    public synchronized Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(this.byKey.keySet()));
    }

    @Override
    public String toString() {
        return "Registry[" + this.name + "]";
    }
}

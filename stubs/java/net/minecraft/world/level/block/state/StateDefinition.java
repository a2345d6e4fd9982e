// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition: a block's properties and its interned states
// (one BlockState instance per value combination, so states compare by identity as in the game).
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final Block owner;
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();

    public StateDefinition(Block owner, Property<?>... props) {
        this.owner = owner;
        for (Property<?> p : props) properties.put(p.m_61708_(), p);
    }

    // getProperty(name)
    public Property<?> m_61081_(String name) { return properties.get(name); }

    // getProperties
    public Collection<Property<?>> m_61092_() { return Collections.unmodifiableCollection(properties.values()); }

    // getOwner
    public Block m_61091_() { return owner; }

    // the first state: every property at its first value (false for booleans)
    public BlockState any() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties.values()) values.put(p, p.m_6908_().contains(Boolean.FALSE) ? Boolean.FALSE : p.m_6908_().iterator().next());
        return intern(values);
    }

    synchronized BlockState intern(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Collections.unmodifiableMap(new LinkedHashMap<>(values)), v -> new BlockState(owner, v));
    }
}

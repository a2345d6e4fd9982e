// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property: a named block state property with a fixed value list.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;
    private final List<T> values;

    protected Property(String name, Class<T> clazz, List<T> values) {
        this.name = name;
        this.clazz = clazz;
        this.values = List.copyOf(values);
    }

    // getName
    public String m_61708_() { return name; }

    // getValueClass
    public Class<T> m_61709_() { return clazz; }

    // getPossibleValues
    public Collection<T> m_6908_() { return values; }

    // getName(value)
    public abstract String m_6940_(T value);

    // getValue(name)
    public Optional<T> m_6215_(String text) {
        for (T v : values) {
            if (m_6940_(v).equals(text)) return Optional.of(v);
        }
        return Optional.empty();
    }

    /**
     * Only the name is returned in this stub, unlike the game's Property, whose text also lists
     * the value class and values.
     */
    @Override
    public String toString() { return name; }
}

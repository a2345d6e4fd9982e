// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty: values of an enum, named in lower case.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    protected EnumProperty(String name, Class<T> clazz, List<T> values) {
        super(name, clazz, values);
    }

    // create
    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }

    /**
     * Values are named by their lower-cased toString in this stub, unlike the game, which uses
     * each value's getSerializedName.
     */
    @Override
    public String m_6940_(T value) { return value.toString().toLowerCase(Locale.ROOT); }
}

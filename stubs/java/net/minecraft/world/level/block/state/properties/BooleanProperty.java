// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BooleanProperty: true/false.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) {
        super(name, Boolean.class, List.of(true, false));
    }

    // create
    public static BooleanProperty m_61465_(String name) { return new BooleanProperty(name); }

    @Override
    public String m_6940_(Boolean value) { return value.toString(); }
}

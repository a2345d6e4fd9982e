// Stand-in for Minecraft's net.minecraft.world.level.block.TripWireBlock: tripwire string (non-solid).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * Unlike the game's tripwire, this one does not react to entities or update hooks.
 */
public class TripWireBlock extends Block {
    public TripWireBlock(float strength, Property<?>... properties) {
        super(strength, properties);
    }

    @Override
    public boolean isSolidBlock() { return false; }
}

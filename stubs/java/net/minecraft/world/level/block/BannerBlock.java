// Stand-in for Minecraft's net.minecraft.world.level.block.BannerBlock: a standing banner.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class BannerBlock extends AbstractBannerBlock {
    public BannerBlock(float strength, Property<?>... properties) {
        super(strength, properties);
    }
}

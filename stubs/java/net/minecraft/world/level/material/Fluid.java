// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: a fluid kind (empty, water, lava) with its tag membership.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
    private final String tagName;
    private final FluidState defaultState;

    protected Fluid(String tagName) {
        this.tagName = tagName;
        this.defaultState = new FluidState(this, 0, false);
    }

    // defaultFluidState
    public FluidState m_76145_() { return defaultState; }

    // is(TagKey): water and lava belong to their tag
    public boolean m_205067_(TagKey<Fluid> tag) { return tagName != null && tag.location().m_135815_().equals(tagName); }

    // isSame
    public boolean m_6212_(Fluid other) { return other == this; }

    // getTickDelay
    public int m_6718_(LevelReader level) { return 5; }

    // isEmpty
    protected boolean m_6759_() { return true; }

    // tick
    protected void m_75995_(Level level, BlockPos pos, FluidState state) {
    }

    @Override
    public String toString() { return tagName == null ? "minecraft:empty" : "minecraft:" + tagName; }

    // createLegacyBlock
    protected BlockState m_5804_(FluidState state) { return Blocks.f_50016_.m_49966_(); }
}

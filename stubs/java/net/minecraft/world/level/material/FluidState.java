// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: a fluid with an amount (8 = full), source and
// falling flags; compared by value.
package net.minecraft.world.level.material;

import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;
    private final int amount;
    private final boolean falling;
    private final boolean source;

    FluidState(Fluid fluid, int amount, boolean falling) {
        this(fluid, amount, falling, false);
    }

    private FluidState(Fluid fluid, int amount, boolean falling, boolean source) {
        this.fluid = fluid;
        this.amount = amount;
        this.falling = falling;
        this.source = source;
    }

    /**
     * Each call makes a new object, whereas the game returns one shared source state. Compare
     * these states with equals, not ==.
     */
    FluidState asSource() { return new FluidState(fluid, 8, false, true); }

    // getType / isEmpty / isSource / getAmount / is(tag) / is(fluid)
    public Fluid m_76152_() { return fluid; }
    public boolean m_76178_() { return fluid.m_6759_(); }
    public boolean m_76170_() { return source; }
    public int m_76186_() { return amount; }
    public boolean isFalling() { return falling; }
    public boolean m_205070_(TagKey<Fluid> tag) { return fluid.m_205067_(tag); }
    public boolean m_192917_(Fluid other) { return fluid == other; }

    // tick
    public void m_76163_(Level level, BlockPos pos) { fluid.m_75995_(level, pos, this); }

    // createLegacyBlock
    public BlockState m_76188_() { return fluid.m_5804_(this); }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState f && f.fluid == fluid && f.amount == amount && f.falling == falling && f.source == source;
    }

    @Override
    public int hashCode() { return Objects.hash(fluid, amount, falling, source); }

    @Override
    public String toString() { return "FluidState{" + fluid + ", amount=" + amount + (source ? ", source" : "") + (falling ? ", falling" : "") + "}"; }
}

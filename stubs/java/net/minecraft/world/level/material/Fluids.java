// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids: empty, water and lava (the flowing forms are the same
// Fluid objects here; a FluidState tells source from flowing).
package net.minecraft.world.level.material;

public final class Fluids {
    // EMPTY / FLOWING_WATER / WATER / FLOWING_LAVA / LAVA
    public static final Fluid f_76191_ = new Fluid(null);
    public static final FlowingFluid f_76193_ = new FlowingFluid("water", 1, 5);
    public static final FlowingFluid f_76192_ = f_76193_;
    public static final FlowingFluid f_76195_ = new FlowingFluid("lava", 2, 30);
    public static final FlowingFluid f_76194_ = f_76195_;

    private Fluids() {
    }
}

// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: the vanilla particle types the project names.
package net.minecraft.core.particles;

public final class ParticleTypes {
    // EXPLOSION
    public static final SimpleParticleType f_123813_ = new SimpleParticleType(true, "minecraft:explosion");

    private ParticleTypes() {
    }
}

// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType: a particle kind (no rendering here).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    public ParticleType(boolean overrideLimiter) {
    }
}

// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType: a particle kind (no rendering here).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    public ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    // getOverrideLimiter
    public boolean m_123742_() { return overrideLimiter; }
}

// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType: a particle type that is its own options, named for display.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final String name;

    public SimpleParticleType(boolean overrideLimiter) {
        this(overrideLimiter, "particle");
    }

    public SimpleParticleType(boolean overrideLimiter, String name) {
        super(overrideLimiter);
        this.name = name;
    }

    @Override public SimpleParticleType m_6012_() { return this; }
    @Override public String m_5942_() { return name; }
    @Override public String toString() { return name; }
}

// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions: what a particle spawn carries (its type).
package net.minecraft.core.particles;

public interface ParticleOptions {
    // getType
    ParticleType<?> m_6012_();

    // writeToString
    String m_5942_();
}

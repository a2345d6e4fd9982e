// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.particles.data.SimpleParticleData: one of MMNM's particle types
// with a life time and size.
package xyz.pixelatedw.mineminenomi.particles.data;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class SimpleParticleData implements ParticleOptions {
    private final ParticleType<?> type;
    private int life = 20;
    private float size = 1.0F;

    public SimpleParticleData(ParticleType<?> type) {
        this.type = type;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public ParticleType<?> m_6012_() {
        return this.type;
    }

    @Override
    public String m_5942_() {
        return this.type + " life=" + this.life + " size=" + this.size;
    }
}

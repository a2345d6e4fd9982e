// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractSoundInstance: the stored fields of a sound instance.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Keeps only sound, source, location, looping and random; Minecraft's class also stores volume,
 * pitch, position, delay and attenuation.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
    // sound
    protected Sound f_119570_;
    // source
    protected final SoundSource f_119571_;
    // location
    protected final ResourceLocation f_119572_;
    // looping
    protected boolean f_119578_;
    // random
    protected RandomSource f_235071_;

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.f_119572_ = location;
        this.f_119571_ = source;
        this.f_235071_ = random;
    }

    @Override public ResourceLocation m_7904_() { return f_119572_; }

    @Override
    public WeighedSoundEvents m_6775_(SoundManager manager) {
        WeighedSoundEvents events = manager.m_120384_(f_119572_);
        f_119570_ = events == null ? SoundManager.f_120344_ : events.m_213718_(f_235071_);
        return events;
    }

    @Override public Sound m_5891_() { return f_119570_; }
    @Override public SoundSource m_8070_() { return f_119571_; }
    @Override public boolean m_7775_() { return f_119578_; }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + f_119572_ + "]"; }
}

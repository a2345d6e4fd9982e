// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance: a sound instance with its values given up front
// (volume, pitch, delay, attenuation and position have no use without audio and are not kept).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random, boolean looping,
            int delay, Attenuation attenuation, double x, double y, double z, boolean relative) {
        super(location, source, random);
        this.f_119578_ = looping;
    }
}

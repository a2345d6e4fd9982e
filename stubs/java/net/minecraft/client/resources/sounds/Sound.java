// Stand-in for Minecraft's net.minecraft.client.resources.sounds.Sound: one sound file entry of a sound event (its location and
// weight are kept; volume, pitch, streaming and attenuation have no use without audio).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    private final ResourceLocation location;
    private final int weight;

    public Sound(String location, SampledFloat volume, SampledFloat pitch, int weight, Type type, boolean stream, boolean preload, int attenuationDistance) {
        this.location = new ResourceLocation(location);
        this.weight = weight;
    }

    // getLocation
    public ResourceLocation m_119787_() { return location; }

    // getWeight
    public int m_7789_() { return weight; }

    @Override
    public String toString() { return "Sound[" + location + "]"; }

    public enum Type {
        FILE,
        SOUND_EVENT
    }
}

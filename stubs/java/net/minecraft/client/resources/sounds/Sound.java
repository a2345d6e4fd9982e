// Stand-in for Minecraft's net.minecraft.client.resources.sounds.Sound: one sound file entry of a sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    private final ResourceLocation location;
    private final SampledFloat volume;
    private final SampledFloat pitch;
    private final int weight;
    private final Type type;
    private final boolean stream;
    private final boolean preload;
    private final int attenuationDistance;

    public Sound(String location, SampledFloat volume, SampledFloat pitch, int weight, Type type, boolean stream, boolean preload, int attenuationDistance) {
        this.location = new ResourceLocation(location);
        this.volume = volume;
        this.pitch = pitch;
        this.weight = weight;
        this.type = type;
        this.stream = stream;
        this.preload = preload;
        this.attenuationDistance = attenuationDistance;
    }

    // getLocation
    public ResourceLocation m_119787_() { return location; }

    // getVolume / getPitch
    public SampledFloat m_119791_() { return volume; }
    public SampledFloat m_119792_() { return pitch; }

    // getWeight
    public int m_7789_() { return weight; }

    // getType
    public Type m_119795_() { return type; }

    // shouldStream
    public boolean m_119796_() { return stream; }

    // shouldPreload
    public boolean m_119797_() { return preload; }

    // getAttenuationDistance
    public int m_119798_() { return attenuationDistance; }

    @Override
    public String toString() { return "Sound[" + location + "]"; }

    public enum Type {
        FILE("file"),
        SOUND_EVENT("event");

        private final String name;

        Type(String name) {
            this.name = name;
        }
    }
}

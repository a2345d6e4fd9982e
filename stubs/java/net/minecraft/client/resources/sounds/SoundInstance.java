// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: a sound to play (event id, category, resolved sound).
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    // getLocation
    ResourceLocation m_7904_();

    // resolve: looks the event up and picks the sound; null for an unknown event
    WeighedSoundEvents m_6775_(SoundManager manager);

    // getSound
    Sound m_5891_();

    // getSource
    SoundSource m_8070_();

    // isLooping
    boolean m_7775_();

    enum Attenuation {
        NONE,
        LINEAR
    }
}

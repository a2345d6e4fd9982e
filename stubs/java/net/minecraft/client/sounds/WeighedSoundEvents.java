// Stand-in for Minecraft's net.minecraft.client.sounds.WeighedSoundEvents: the sounds of one sound event, picked by weight.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final List<Sound> list = new ArrayList<>();
    private final ResourceLocation location;

    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
        this.location = location;
    }

    // getWeight
    public int m_7789_() {
        int total = 0;
        for (Sound s : list) total += s.m_7789_();
        return total;
    }

    // getSound: a weighted random pick, the empty sound when there is none
    public Sound m_213718_(RandomSource random) {
        int total = m_7789_();
        if (list.isEmpty() || total <= 0) return SoundManager.f_120344_;
        int pick = random.m_188503_(total);
        for (Sound s : list) {
            pick -= s.m_7789_();
            if (pick < 0) return s;
        }
        return list.get(list.size() - 1);
    }

    // addSound
    public void m_120451_(Sound sound) { list.add(sound); }

    @Override
    public String toString() { return "WeighedSoundEvents[" + location + ", " + list + "]"; }
}

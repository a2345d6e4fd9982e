// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: no audio; the host registers sound events with a length in ticks,
// play/stop are recorded as text lines in `events` (the host prints and clears them), and a played sound stays active for its length
// in client ticks (looping ones until stopped), counted down by tick().
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.ConstantFloat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SoundManager {
    private static final Logger LOGGER = LogManager.getLogger("SoundManager");
    // EMPTY_SOUND
    public static final Sound f_120344_ = new Sound("minecraft:empty", ConstantFloat.m_146458_(1.0F), ConstantFloat.m_146458_(1.0F), 1, Sound.Type.FILE, false, false, 16);
    // length of a sound file with no registered length (10 s)
    public static final int DEFAULT_DURATION_TICKS = 200;

    private final Map<ResourceLocation, WeighedSoundEvents> registry = new LinkedHashMap<>();
    private final Map<ResourceLocation, Integer> durations = new LinkedHashMap<>();
    private final Map<SoundInstance, Integer> active = new IdentityHashMap<>();
    // "play <event id> (<sound file>, <category>)", "stop <event id>", "end <event id>", "unknown <event id>"
    public final List<String> events = new ArrayList<>();

    // registers a sound event with a single sound file of the same id lasting durationTicks client ticks
    public void registerSound(ResourceLocation id, int durationTicks) {
        WeighedSoundEvents event = new WeighedSoundEvents(id, null);
        event.m_120451_(new Sound(id.toString(), ConstantFloat.m_146458_(1.0F), ConstantFloat.m_146458_(1.0F), 1, Sound.Type.FILE, false, false, 16));
        registry.put(id, event);
        durations.put(id, durationTicks);
    }

    // getSoundEvent
    public WeighedSoundEvents m_120384_(ResourceLocation id) { return registry.get(id); }

    // getAvailableSounds
    public Collection<ResourceLocation> m_120354_() { return Collections.unmodifiableSet(registry.keySet()); }

    // play
    public void m_120367_(SoundInstance sound) {
        WeighedSoundEvents event = sound.m_6775_(this);
        if (event == null) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", sound.m_7904_());
            events.add("unknown " + sound.m_7904_());
            return;
        }
        Sound file = sound.m_5891_();
        if (file == null || file == f_120344_) return;
        active.put(sound, durations.getOrDefault(file.m_119787_(), DEFAULT_DURATION_TICKS));
        events.add("play " + sound.m_7904_() + " (" + file.m_119787_() + ", " + sound.m_8070_().m_12676_() + ")");
    }

    // stop
    public void m_120399_(SoundInstance sound) {
        if (active.remove(sound) != null) events.add("stop " + sound.m_7904_());
    }

    // stop all
    public void m_120407_() {
        for (SoundInstance sound : active.keySet()) events.add("stop " + sound.m_7904_());
        active.clear();
    }

    // isActive
    public boolean m_120403_(SoundInstance sound) { return active.containsKey(sound); }

    // one client tick: non-looping sounds run down and end
    public void tick() {
        for (Iterator<Map.Entry<SoundInstance, Integer>> it = active.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, Integer> e = it.next();
            SoundInstance sound = e.getKey();
            if (sound.m_7775_()) continue;
            if (e.getValue() <= 1) {
                it.remove();
                events.add("end " + sound.m_7904_());
            } else {
                e.setValue(e.getValue() - 1);
            }
        }
    }
}

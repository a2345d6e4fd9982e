// Stand-in for Minecraft's net.minecraft.world.level.GameRules: boolean and int rules by key, saved as strings.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;

public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    // DO_TILE_DROPS / DO_ENTITY_DROPS / DO_MOB_SPAWNING / MOB_GRIEFING / DO_DAYLIGHT_CYCLE / DO_WEATHER_CYCLE / KEEP_INVENTORY
    public static final Key<BooleanValue> f_46136_ = bool("doTileDrops", true);
    public static final Key<BooleanValue> f_46135_ = bool("doEntityDrops", true);
    public static final Key<BooleanValue> f_46134_ = bool("doMobSpawning", true);
    public static final Key<BooleanValue> f_46132_ = bool("mobGriefing", true);
    public static final Key<BooleanValue> f_46140_ = bool("doDaylightCycle", true);
    public static final Key<BooleanValue> f_46150_ = bool("doWeatherCycle", true);
    public static final Key<BooleanValue> f_46133_ = bool("keepInventory", false);

    private final Map<Key<?>, Object> values = new LinkedHashMap<>();

    public GameRules() {
        for (Key<?> key : KEYS.values()) values.put(key, key.create());
    }

    private static Key<BooleanValue> bool(String id, boolean def) {
        Key<BooleanValue> key = new Key<>(id, () -> new BooleanValue(def));
        KEYS.put(id, key);
        return key;
    }

    // getRule / getBoolean
    @SuppressWarnings("unchecked")
    public <T> T m_46170_(Key<T> key) { return (T) values.get(key); }
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    // createTag / load (stand-in persistence)
    public CompoundTag m_46163_() {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<Key<?>, Object> e : values.entrySet()) tag.m_128359_(e.getKey().id, e.getValue().toString());
        return tag;
    }

    public void load(CompoundTag tag) {
        for (Map.Entry<Key<?>, Object> e : values.entrySet()) {
            if (tag.m_128441_(e.getKey().id) && e.getValue() instanceof BooleanValue b) b.m_46246_(Boolean.parseBoolean(tag.m_128461_(e.getKey().id)), null);
        }
    }

    public static final class Key<T> {
        final String id;
        private final java.util.function.Supplier<T> factory;

        Key(String id, java.util.function.Supplier<T> factory) {
            this.id = id;
            this.factory = factory;
        }

        T create() { return factory.get(); }

        // getId
        public String m_46328_() { return id; }

        @Override
        public String toString() { return id; }
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        // get / set
        public boolean m_46223_() { return value; }
        /**
         * The server is ignored, so no change callbacks run, unlike Minecraft, which passes it to
         * the rule's change hook.
         */
        public void m_46246_(boolean value, net.minecraft.server.MinecraftServer server) { this.value = value; }

        @Override
        public String toString() { return Boolean.toString(value); }
    }
}

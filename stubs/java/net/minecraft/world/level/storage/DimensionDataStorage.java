// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: a level's SavedData by name, read from and
// written to <folder>/<name>.dat (gzip NBT).
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.apache.logging.log4j.LogManager;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    private File getDataFile(String name) { return new File(dataFolder, name + ".dat"); }

    // computeIfAbsent
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = m_164858_(load, name);
        if (data != null) return data;
        T created = create.get();
        m_164855_(name, created);
        return created;
    }

    // get: cached, else read from the file (null when there is none)
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData cached = cache.get(name);
        if (cached == null && !cache.containsKey(name)) {
            File file = getDataFile(name);
            if (file.exists()) {
                try {
                    // The file is loaded with no data-version upgrade in this stub, unlike the
                    // game, which runs older data through its data fixer first.
                    CompoundTag root = NbtIo.m_128937_(file);
                    cached = load.apply(root.m_128469_("data"));
                } catch (IOException e) {
                    LogManager.getLogger("DimensionDataStorage").error("Error loading saved data: {}", name, e);
                }
            }
            // Only found data is cached in this stub, unlike the game, which also caches a miss as
            // null, so here a missing file is looked up again on each call.
            if (cached != null) cache.put(name, cached);
        }
        return (T) cached;
    }

    // set
    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    // save: writes every dirty entry
    public void m_78151_() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (e.getValue() != null) e.getValue().m_77757_(getDataFile(e.getKey()));
        }
    }
}

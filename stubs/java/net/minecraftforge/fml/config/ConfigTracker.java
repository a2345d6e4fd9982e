// Stand-in for net.minecraftforge.fml.config.ConfigTracker: the configs mods registered, loaded by type from a folder.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    private ConfigTracker() {
    }

    public void trackConfig(ModConfig config) {
        this.configs.add(config);
    }

    public List<ModConfig> configs() {
        return List.copyOf(this.configs);
    }

    // Loads every registered config of the given type from folder/<fileName>.
    public void loadConfigs(ModConfig.Type type, Path folder) {
        for (ModConfig config : this.configs) {
            if (config.getType() == type) {
                config.load(folder);
            }
        }
    }
}

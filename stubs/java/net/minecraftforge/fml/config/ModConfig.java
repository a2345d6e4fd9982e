// Stand-in for net.minecraftforge.fml.config.ModConfig: one registered config file (type, spec, file name, owning mod).
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() {
        return this.type;
    }

    public String getModId() {
        return this.modId;
    }

    // Stand-in only: reads (or creates) the toml file in the given folder, corrects it and writes it back.
    public void load(Path folder) {
        this.spec.load(folder.resolve(this.fileName));
    }
}

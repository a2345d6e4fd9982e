// Stand-in helper for MMNM's config values: a value with get() and set(); MMNM's toml file is not modelled.
package xyz.pixelatedw.mineminenomi.config;

public class ConfigOption<T> {
    private T value;

    public ConfigOption(T defaultValue) {
        this.value = defaultValue;
    }

    public T get() {
        return this.value;
    }

    public void set(T value) {
        this.value = value;
    }
}

// Stand-in for Minecraft's net.minecraft.core.Holder (added by helper D for Level.getBiome): a direct holder of a value.
package net.minecraft.core;

public interface Holder<T> {
    // value
    T m_203334_();

    // direct
    static <T> Holder<T> m_205709_(T value) { return () -> value; }
}

// Stand-in for Minecraft's net.minecraft.util.Mth: the math helper the project calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    // nextDouble(random, min, max)
    public static double m_216263_(RandomSource random, double min, double max) {
        return min >= max ? min : random.m_188500_() * (max - min) + min;
    }
}

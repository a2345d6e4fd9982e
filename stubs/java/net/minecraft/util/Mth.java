// Stand-in for Minecraft's net.minecraft.util.Mth: the math helpers the project and stand-ins call.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    // floor
    public static int m_14107_(double v) { return (int) Math.floor(v); }

    // floor(float)
    public static int m_14143_(float v) { return (int) Math.floor(v); }

    // ceil
    public static int m_14165_(double v) { return (int) Math.ceil(v); }

    // clamp(int)
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

    // clamp(float)
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    // clamp(double)
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    // lerp(double)
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    // sqrt(float)
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }

    // abs(float)
    public static float m_14154_(float v) { return Math.abs(v); }

    // nextInt(random, min, max) inclusive
    public static int m_216271_(RandomSource random, int min, int max) {
        return min >= max ? min : random.m_188503_(max - min + 1) + min;
    }

    // nextFloat(random, min, max)
    public static float m_216283_(RandomSource random, float min, float max) {
        return min >= max ? min : random.m_188501_() * (max - min) + min;
    }

    // nextDouble(random, min, max)
    public static double m_216263_(RandomSource random, double min, double max) {
        return min >= max ? min : random.m_188500_() * (max - min) + min;
    }
}

// Stand-in for Minecraft's net.minecraft.util.RandomSource: a random source backed by a seeded java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    // create
    static RandomSource m_216327_() { return new JavaRandom(new Random()); }

    // create(seed)
    static RandomSource m_216335_(long seed) { return new JavaRandom(new Random(seed)); }

    // fork
    RandomSource m_213769_();

    // setSeed
    void m_188584_(long seed);

    int m_188502_();

    // nextInt(bound)
    int m_188503_(int bound);

    long m_188505_();

    boolean m_188499_();

    float m_188501_();

    double m_188500_();

    double m_188583_();

    // nextIntBetweenInclusive
    default int m_216332_(int min, int max) { return m_188503_(max - min + 1) + min; }

    // nextInt(origin, bound)
    default int m_216339_(int origin, int bound) { return origin + m_188503_(bound - origin); }

    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) {
            this.random = random;
        }

        @Override public RandomSource m_213769_() { return new JavaRandom(new Random(random.nextLong())); }
        @Override public void m_188584_(long seed) { random.setSeed(seed); }
        @Override public int m_188502_() { return random.nextInt(); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public double m_188583_() { return random.nextGaussian(); }
    }
}

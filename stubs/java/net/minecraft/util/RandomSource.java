// Stand-in for Minecraft's net.minecraft.util.RandomSource: a random source backed by a java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Declares only four draws; the game's RandomSource also offers seeding, forking and nextGaussian,
 * which are absent here.
 */
public interface RandomSource {
    // create
    static RandomSource m_216327_() { return new JavaRandom(new Random()); }

    // nextInt(bound)
    int m_188503_(int bound);

    // nextLong
    long m_188505_();

    // nextFloat
    float m_188501_();

    // nextDouble
    double m_188500_();

    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) {
            this.random = random;
        }

        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
    }
}

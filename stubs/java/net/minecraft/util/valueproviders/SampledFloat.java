// Stand-in for Minecraft's net.minecraft.util.valueproviders.SampledFloat: a float drawn from a random source.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public interface SampledFloat {
    // sample
    float m_214084_(RandomSource random);
}

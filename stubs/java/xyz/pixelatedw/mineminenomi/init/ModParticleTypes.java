// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.init.ModParticleTypes: the MMNM particle types the add-on names.
package xyz.pixelatedw.mineminenomi.init;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;

import xyz.pixelatedw.mineminenomi.particles.data.SimpleParticleData;

public class ModParticleTypes {
    private static final ParticleType<SimpleParticleData> MOKU_TYPE = new NamedType("mineminenomi:moku");
    private static final ParticleType<SimpleParticleData> MOKU2_TYPE = new NamedType("mineminenomi:moku2");

    public static final Supplier<ParticleType<SimpleParticleData>> MOKU = () -> MOKU_TYPE;
    public static final Supplier<ParticleType<SimpleParticleData>> MOKU2 = () -> MOKU2_TYPE;

    private static class NamedType extends ParticleType<SimpleParticleData> {
        private final String name;

        NamedType(String name) {
            super(false);
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}

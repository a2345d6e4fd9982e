// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: only the precipitation kind (plains: rain).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    public static final Biome PLAINS = new Biome(Precipitation.RAIN);

    private final Precipitation precipitation;

    public Biome(Precipitation precipitation) {
        this.precipitation = precipitation;
    }

    // getPrecipitationAt
    public Precipitation m_264600_(BlockPos pos) { return precipitation; }

    public enum Precipitation {
        NONE, RAIN, SNOW
    }
}

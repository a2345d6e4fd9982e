/*
 * Looks up the weather mode of a protected area and checks whether rain can reach a position.
 * getModeAt finds the area containing pos and maps its label to the mode stored in
 * AbilityProtectionAreaPropsData. Positions outside any area get DEFAULT. canReceiveRain needs
 * level.m_45527_(pos) to be true and no motion-blocking top above pos. It also needs the biome at
 * pos to report RAIN.
 */
package com.pelnera.mmnmaddon.protection;

import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

public final class ProtectedSiteWeather {
    private ProtectedSiteWeather() {
    }

    public static AbilityProtectionAreaPropsData.WeatherMode getModeAt(ServerLevel level, BlockPos pos) {
        Optional<ProtectedArea> area = ProtectedAreasData.get(level)
                .getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return area.map(value -> AbilityProtectionAreaPropsData.get(level).getWeatherMode(value.getLabel()))
                .orElse(AbilityProtectionAreaPropsData.WeatherMode.DEFAULT);
    }

    public static boolean canReceiveRain(ServerLevel level, BlockPos pos) {
        if (!level.m_45527_(pos)) {
            return false;
        }

        // A motion-blocking block above the position keeps rain off it.
        if (level.m_5452_(Heightmap.Types.MOTION_BLOCKING, pos).m_123342_() > pos.m_123342_()) {
            return false;
        }

        // Any other precipitation value, such as SNOW or NONE, gives false.
        return level.m_204166_(pos).m_203334_().m_264600_(pos) == Biome.Precipitation.RAIN;
    }
}

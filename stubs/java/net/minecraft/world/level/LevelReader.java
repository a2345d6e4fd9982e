// Stand-in for Minecraft's net.minecraft.world.level.LevelReader: a BlockGetter with build height and loaded-chunk checks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    // isClientSide / getMinBuildHeight / getMaxBuildHeight / isEmptyBlock / hasChunkAt
    boolean m_5776_();

    int m_141937_();

    int m_151558_();

    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    boolean m_46805_(BlockPos pos);
}

// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor: a LevelReader that can change blocks, add entities and
// schedule block and fluid ticks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public interface LevelAccessor extends LevelReader {
    // setBlock / removeBlock / destroyBlock
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean m_7471_(BlockPos pos, boolean isMoving);

    boolean m_46961_(BlockPos pos, boolean drop);

    // addFreshEntity
    boolean m_7967_(Entity entity);

    // scheduleTick (block / fluid)
    void m_186460_(BlockPos pos, Block block, int delay);

    void m_186469_(BlockPos pos, Fluid fluid, int delay);

    // getServer
    MinecraftServer m_7654_();
}

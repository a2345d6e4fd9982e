// Stand-in for Minecraft's net.minecraft.world.level.block.entity.TickingBlockEntity: one block entity ticker run by the level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public interface TickingBlockEntity {
    // tick / isRemoved / getPos
    void m_142224_();

    boolean m_142220_();

    BlockPos m_142689_();
}

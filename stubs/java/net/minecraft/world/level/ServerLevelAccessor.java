// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor: a LevelAccessor backed by a ServerLevel.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    // getLevel
    ServerLevel m_6018_();
}

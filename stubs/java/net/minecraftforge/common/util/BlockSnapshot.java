// Stand-in for net.minecraftforge.common.util.BlockSnapshot: the block state and block entity data captured at a
// position of a level, which can be put back there. Target of the project's BlockSnapshotMixin, so getReplacedBlock
// and getTag are declared here with their exact descriptors.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * equals and hashCode are not overridden here, so two snapshots match only when they are the same
 * object; Forge's BlockSnapshot compares dimension, position, state, flag and tag.
 */
public class BlockSnapshot {
    private final ResourceKey<Level> dim;
    private final BlockPos pos;
    private final int flag;
    private final CompoundTag nbt;
    private final BlockState block;
    private LevelAccessor level;

    private BlockSnapshot(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, BlockState state, CompoundTag nbt, int flag) {
        this.dim = dim;
        this.level = level;
        this.pos = pos.m_7949_();
        this.block = state;
        this.nbt = nbt;
        this.flag = flag;
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
        return create(dim, level, pos, 3);
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, int flag) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return new BlockSnapshot(dim, level, pos, level.m_8055_(pos), blockEntity == null ? null : blockEntity.m_187480_(), flag);
    }

    public BlockState getCurrentBlock() {
        return getLevel().m_8055_(this.pos);
    }

    public LevelAccessor getLevel() {
        if (this.level == null) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                this.level = server.m_129880_(this.dim);
            }
        }
        return this.level;
    }

    public BlockState getReplacedBlock() {
        return this.block;
    }

    public boolean restore(boolean force, boolean notifyNeighbors) {
        return restoreToLocation(getLevel(), this.pos, force, notifyNeighbors);
    }

    // Puts the captured state back at pos (a changed block only when forced), then the captured block entity data.
    public boolean restoreToLocation(LevelAccessor target, BlockPos pos, boolean force, boolean notifyNeighbors) {
        BlockState current = target.m_8055_(pos);
        if (!current.equals(this.block)) {
            if (!force) {
                return false;
            }
            target.m_7731_(pos, this.block, notifyNeighbors ? 3 : 2);
        }
        if (this.nbt != null) {
            BlockEntity blockEntity = target.m_7702_(pos);
            if (blockEntity != null) {
                blockEntity.m_142466_(this.nbt);
                blockEntity.m_6596_();
            }
        }
        return true;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public int getFlag() {
        return this.flag;
    }

    public CompoundTag getTag() {
        return this.nbt;
    }

    @Override
    public String toString() {
        return "BlockSnapshot[" + this.dim + " " + this.pos + " " + this.block + (this.nbt == null ? "" : " " + this.nbt) + "]";
    }
}

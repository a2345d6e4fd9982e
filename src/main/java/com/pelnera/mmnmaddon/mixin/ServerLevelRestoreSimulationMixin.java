package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.snapshot.ProtectedSiteSnapshotManager;
import com.pelnera.mmnmaddon.snapshot.SnapshotRestoreIsolation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockEventData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerLevel.class, priority = 2500, remap = false)
public abstract class ServerLevelRestoreSimulationMixin {

    /**
     * Both method names are listed. require = 0 lets the mixin load when either one is absent.
     */
    @Inject(method = {"m_184112_(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;)V", "tickBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;)V"},
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private void solsmmnmaddon$guardBlockTick(BlockPos pos, Block block, CallbackInfo callback) {
        ServerLevel level = (ServerLevel) (Object) this;
        // A block tick at a position barred by the restore is postponed: queued again there with a
        // delay of 1, every tick until the position may simulate.
        if (!SnapshotRestoreIsolation.maySimulate(level, pos)) {
            level.m_186460_(pos, block, 1);
            callback.cancel();
        }
    }

    @Inject(method = {"m_184076_(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/material/Fluid;)V", "tickFluid(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/material/Fluid;)V"},
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private void solsmmnmaddon$guardFluidTick(BlockPos pos, Fluid fluid, CallbackInfo callback) {
        ServerLevel level = (ServerLevel) (Object) this;
        if (!SnapshotRestoreIsolation.maySimulate(level, pos)) {
            level.m_186469_(pos, fluid, 1);
            callback.cancel();
        }
    }

    /**
     * Unlike ticks, which go back on the level's own queue, a barred block event is queued with the
     * snapshot manager. The original call is then cancelled so it does not also run now.
     */
    @Inject(method = {"m_7696_(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;II)V", "blockEvent(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;II)V"},
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private void solsmmnmaddon$deferBlockEvent(BlockPos pos, Block block, int eventId, int eventParam, CallbackInfo callback) {
        ServerLevel level = (ServerLevel) (Object) this;
        if (!SnapshotRestoreIsolation.maySimulate(level, pos)) {
            ProtectedSiteSnapshotManager.get(level.m_7654_()).deferBlockEvent(level, new BlockEventData(pos.m_7949_(), block, eventId, eventParam));
            callback.cancel();
        }
    }
}

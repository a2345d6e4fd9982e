/*
 * Stops ticking of block entities in server levels at positions where SnapshotRestoreIsolation
 * does not allow simulation. The shadowed blockEntity is the one this ticker wraps, and its level
 * and position are read on every tick. Cancelling at the head skips the whole tick.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.snapshot.SnapshotRestoreIsolation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.world.level.chunk.LevelChunk$BoundTickingBlockEntity", priority = 2500, remap = false)
public abstract class BlockEntityTickRestoreIsolationMixin {
    @Shadow(aliases = "f_156428_")
    @Final
    private BlockEntity blockEntity;

    @Inject(method = {"m_142224_()V", "tick()V"}, at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void solsmmnmaddon$guardTick(CallbackInfo callback) {
        // Block entities in non-server levels fail the instanceof test and always tick.
        if (this.blockEntity.m_58904_() instanceof ServerLevel level
                && !SnapshotRestoreIsolation.maySimulate(level, this.blockEntity.m_58899_())) {
            callback.cancel();
        }
    }
}

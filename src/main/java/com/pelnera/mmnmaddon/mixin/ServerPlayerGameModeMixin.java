/*
 * Brackets each call of m_9280_ with PlayerMinedBlockTracker calls for the same block position, so
 * the tracker can tell which block changes happen inside that call.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.protection.PlayerMinedBlockTracker;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ServerPlayerGameMode.class, remap = false)
public abstract class ServerPlayerGameModeMixin {

    @Inject(method = "m_9280_(Lnet/minecraft/core/BlockPos;)Z", at = @At("HEAD"), remap = false)
    private void solsmmnmaddon$beginPlayerMinedBlock(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // This runs before the original body, so the position is registered before any block
        // change that the call makes.
        PlayerMinedBlockTracker.begin(pos);
    }

    @Inject(method = "m_9280_(Lnet/minecraft/core/BlockPos;)Z", at = @At("RETURN"), remap = false)
    private void solsmmnmaddon$endPlayerMinedBlock(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        PlayerMinedBlockTracker.end(pos);
    }
}

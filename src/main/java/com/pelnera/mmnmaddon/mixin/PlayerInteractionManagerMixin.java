/*
 * Brackets the server's handling of a player breaking a block with begin and end calls on
 * PlayerMinedBlockTracker, keyed by the block position, so changes made while it runs can be
 * recognised as player mining. Both the production and development names of the method are hooked,
 * with require = 0, so only the one that exists applies.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.protection.PlayerMinedBlockTracker;

import net.minecraft.server.management.PlayerInteractionManager;
import net.minecraft.util.math.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PlayerInteractionManager.class, remap = false)
public abstract class PlayerInteractionManagerMixin
{
    @Inject(method = "func_180237_b(Lnet/minecraft/util/math/BlockPos;)Z", at = @At("HEAD"), remap = false,
            require = 0)
    private void solsmmnmaddon$beginPlayerMinedBlock(BlockPos pos, CallbackInfoReturnable<Boolean> callback)
    {
        PlayerMinedBlockTracker.begin(pos);
    }

    /**
     * Closes the bracket opened at HEAD for the same position, and runs on every return path of
     * the target.
     */
    @Inject(method = "func_180237_b(Lnet/minecraft/util/math/BlockPos;)Z", at = @At("RETURN"), remap = false,
            require = 0)
    private void solsmmnmaddon$endPlayerMinedBlock(BlockPos pos, CallbackInfoReturnable<Boolean> callback)
    {
        PlayerMinedBlockTracker.end(pos);
    }

    @Inject(method = "destroyBlock(Lnet/minecraft/util/math/BlockPos;)Z", at = @At("HEAD"), remap = false,
            require = 0)
    private void solsmmnmaddon$beginPlayerMinedBlockDevelopment(BlockPos pos, CallbackInfoReturnable<Boolean> callback)
    {
        PlayerMinedBlockTracker.begin(pos);
    }

    @Inject(method = "destroyBlock(Lnet/minecraft/util/math/BlockPos;)Z", at = @At("RETURN"), remap = false,
            require = 0)
    private void solsmmnmaddon$endPlayerMinedBlockDevelopment(BlockPos pos, CallbackInfoReturnable<Boolean> callback)
    {
        PlayerMinedBlockTracker.end(pos);
    }
}

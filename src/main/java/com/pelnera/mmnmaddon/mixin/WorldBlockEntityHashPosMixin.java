/*
 * Normalises HashBlockPos arguments to plain BlockPos copies with the same coordinates before
 * World reads, sets or removes a block entity. It also blocks sets and removes outright wherever
 * SnapshotRestoreIsolation.mayMutate refuses the position. A HashBlockPos is handled by calling
 * the same World method again with the copy; that call re-enters these hooks, finds a plain
 * BlockPos and falls through to the vanilla body. Reads are never refused, and production and
 * development names are both hooked with require = 0.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.snapshot.SnapshotRestoreIsolation;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.pixelatedw.mineminenomi.api.util.HashBlockPos;

@Mixin(value = World.class, priority = 2500, remap = false)
public abstract class WorldBlockEntityHashPosMixin
{
    /**
     * The re-entrant call's result becomes this call's return value, so the vanilla lookup never
     * sees the HashBlockPos.
     */
    @Inject(method = "func_175625_s", at = @At("HEAD"), cancellable = true, require = 0)
    private void solsmmnmaddon$getBlockEntityProduction(BlockPos pos, CallbackInfoReturnable<TileEntity> callback)
    {
        if(pos instanceof HashBlockPos)
        {
            callback.setReturnValue(((World)(Object)this).func_175625_s(solsmmnmaddon$vanillaPos(pos)));
        }
    }

    @Inject(method = "getBlockEntity", at = @At("HEAD"), cancellable = true, require = 0)
    private void solsmmnmaddon$getBlockEntityDevelopment(BlockPos pos, CallbackInfoReturnable<TileEntity> callback)
    {
        if(pos instanceof HashBlockPos)
        {
            callback.setReturnValue(((World)(Object)this).func_175625_s(solsmmnmaddon$vanillaPos(pos)));
        }
    }

    @Inject(method = "func_175690_a", at = @At("HEAD"), cancellable = true, require = 0)
    private void solsmmnmaddon$setBlockEntityProduction(BlockPos pos, TileEntity tileEntity, CallbackInfo callback)
    {
        World world = (World)(Object)this;
        // The permission check comes before conversion, so a refused position is dropped even if
        // it is a HashBlockPos, and the recursive call checks the plain copy again.
        if(!SnapshotRestoreIsolation.mayMutate(world, pos))
        {
            callback.cancel();
            return;
        }

        if(pos instanceof HashBlockPos)
        {
            world.func_175690_a(solsmmnmaddon$vanillaPos(pos), tileEntity);
            // Cancels the original call so the block entity is not set a second time under the
            // HashBlockPos.
            callback.cancel();
        }
    }

    @Inject(method = "setBlockEntity", at = @At("HEAD"), cancellable = true, require = 0)
    private void solsmmnmaddon$setBlockEntityDevelopment(BlockPos pos, TileEntity tileEntity, CallbackInfo callback)
    {
        World world = (World)(Object)this;
        if(!SnapshotRestoreIsolation.mayMutate(world, pos))
        {
            callback.cancel();
            return;
        }

        if(pos instanceof HashBlockPos)
        {
            world.func_175690_a(solsmmnmaddon$vanillaPos(pos), tileEntity);
            callback.cancel();
        }
    }

    @Inject(method = "func_175713_t", at = @At("HEAD"), cancellable = true, require = 0)
    private void solsmmnmaddon$removeBlockEntityProduction(BlockPos pos, CallbackInfo callback)
    {
        World world = (World)(Object)this;
        if(!SnapshotRestoreIsolation.mayMutate(world, pos))
        {
            callback.cancel();
            return;
        }

        // Same order as for set: permission first, then a redirect to the plain copy, then cancel.
        if(pos instanceof HashBlockPos)
        {
            world.func_175713_t(solsmmnmaddon$vanillaPos(pos));
            callback.cancel();
        }
    }

    @Inject(method = "removeBlockEntity", at = @At("HEAD"), cancellable = true, require = 0)
    private void solsmmnmaddon$removeBlockEntityDevelopment(BlockPos pos, CallbackInfo callback)
    {
        World world = (World)(Object)this;
        if(!SnapshotRestoreIsolation.mayMutate(world, pos))
        {
            callback.cancel();
            return;
        }

        if(pos instanceof HashBlockPos)
        {
            world.func_175713_t(solsmmnmaddon$vanillaPos(pos));
            callback.cancel();
        }
    }

    /**
     * Builds a fresh BlockPos from x, y and z, dropping the subclass; for example, a HashBlockPos
     * at (4, 70, -12) becomes a plain BlockPos at (4, 70, -12).
     */
    private static BlockPos solsmmnmaddon$vanillaPos(BlockPos pos)
    {
        return new BlockPos(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
    }
}

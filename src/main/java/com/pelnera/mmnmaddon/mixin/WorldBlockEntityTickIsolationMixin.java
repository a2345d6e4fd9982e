/*
 * Routes every tickable block entity tick in World's block entity loop through a guard that skips
 * it when SnapshotRestoreIsolation.maySimulate refuses simulation at its position in its server
 * world. Production and development names are both redirected with require = 0.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.snapshot.SnapshotRestoreIsolation;

import net.minecraft.tileentity.ITickableTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = World.class, priority = 2500, remap = false)
public abstract class WorldBlockEntityTickIsolationMixin
{
    @Redirect(method = "func_217391_K()V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/tileentity/ITickableTileEntity;func_73660_a()V", remap = false),
            remap = false, require = 0)
    private void solsmmnmaddon$guardBlockEntityTickProduction(ITickableTileEntity ticker)
    {
        solsmmnmaddon$guardBlockEntityTick(ticker);
    }

    @Redirect(method = "tickBlockEntities()V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/tileentity/ITickableTileEntity;tick()V", remap = false), remap = false,
            require = 0)
    private void solsmmnmaddon$guardBlockEntityTickDevelopment(ITickableTileEntity ticker)
    {
        solsmmnmaddon$guardBlockEntityTick(ticker);
    }

    private static void solsmmnmaddon$guardBlockEntityTick(ITickableTileEntity ticker)
    {
        // A ticker that is not a TileEntity has no world or position to check, so it always ticks.
        if(!(ticker instanceof TileEntity))
        {
            ticker.func_73660_a();
            return;
        }

        TileEntity blockEntity = (TileEntity)ticker;
        World world = blockEntity.func_145831_w();
        // Block entities whose world is not a ServerWorld tick as usual, and a refused tick is
        // only skipped for this pass, not queued.
        if(!(world instanceof ServerWorld) || SnapshotRestoreIsolation.maySimulate((ServerWorld)world,
                blockEntity.func_174877_v()))
        {
            ticker.func_73660_a();
        }
    }
}

/*
 * Stops world simulation at positions where SnapshotRestoreIsolation.maySimulate says no, covering
 * scheduled block and fluid ticks, block events, and random block and fluid ticks in a
 * ServerWorld. A refused scheduled tick is put back one tick later and retried each tick until
 * allowed. A refused block event is handed to the server's ProtectedSiteSnapshotManager to be
 * deferred, and a refused random tick is simply dropped. Each hook targets both the production and
 * development names of the vanilla method with require = 0, and both routes feed into one shared
 * private helper per behaviour.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.snapshot.ProtectedSiteSnapshotManager;
import com.pelnera.mmnmaddon.snapshot.SnapshotRestoreIsolation;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.BlockEventData;
import net.minecraft.block.BlockState;
import net.minecraft.fluid.Fluid;
import net.minecraft.fluid.FluidState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.NextTickListEntry;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 2500, above the Mixin default of 1000, changes where these hooks sit among other mixins
 * that target ServerWorld.
 */
@Mixin(value = ServerWorld.class, priority = 2500, remap = false)
public abstract class ServerWorldRestoreSimulationMixin
{
    /**
     * Runs at HEAD and can cancel, so a refused scheduled block tick never reaches the vanilla
     * body.
     */
    @Inject(method = "func_205338_b(Lnet/minecraft/world/NextTickListEntry;)V", at = @At("HEAD"),
            cancellable = true, remap = false, require = 0)
    private void solsmmnmaddon$delayBlockTickProduction(NextTickListEntry<Block> entry, CallbackInfo callback)
    {
        this.solsmmnmaddon$delayBlockTick(entry, callback);
    }

    @Inject(method = "tickBlock(Lnet/minecraft/world/NextTickListEntry;)V", at = @At("HEAD"),
            cancellable = true, remap = false, require = 0)
    private void solsmmnmaddon$delayBlockTickDevelopment(NextTickListEntry<Block> entry, CallbackInfo callback)
    {
        this.solsmmnmaddon$delayBlockTick(entry, callback);
    }

    @Inject(method = "func_205339_a(Lnet/minecraft/world/NextTickListEntry;)V", at = @At("HEAD"),
            cancellable = true, remap = false, require = 0)
    private void solsmmnmaddon$delayFluidTickProduction(NextTickListEntry<Fluid> entry, CallbackInfo callback)
    {
        this.solsmmnmaddon$delayFluidTick(entry, callback);
    }

    @Inject(method = "tickLiquid(Lnet/minecraft/world/NextTickListEntry;)V", at = @At("HEAD"),
            cancellable = true, remap = false, require = 0)
    private void solsmmnmaddon$delayFluidTickDevelopment(NextTickListEntry<Fluid> entry, CallbackInfo callback)
    {
        this.solsmmnmaddon$delayFluidTick(entry, callback);
    }

    /**
     * Cancellable at HEAD with a Boolean return, so a refused block event can be answered without
     * running any vanilla code.
     */
    @Inject(method = "func_147485_a(Lnet/minecraft/block/BlockEventData;)Z", at = @At("HEAD"),
            cancellable = true, remap = false, require = 0)
    private void solsmmnmaddon$deferBlockEventProduction(BlockEventData event,
                                                         CallbackInfoReturnable<Boolean> callback)
    {
        this.solsmmnmaddon$deferBlockEvent(event, callback);
    }

    @Inject(method = "doBlockEvent(Lnet/minecraft/block/BlockEventData;)Z", at = @At("HEAD"),
            cancellable = true, remap = false, require = 0)
    private void solsmmnmaddon$deferBlockEventDevelopment(BlockEventData event,
                                                          CallbackInfoReturnable<Boolean> callback)
    {
        this.solsmmnmaddon$deferBlockEvent(event, callback);
    }

    /**
     * Replaces the random-tick call inside chunk ticking instead of injecting, so a single block's
     * random tick can be skipped while the rest of the chunk loop continues.
     */
    @Redirect(method = "func_217441_a(Lnet/minecraft/world/chunk/Chunk;I)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/block/BlockState;"
                    + "func_227034_b_(Lnet/minecraft/world/server/ServerWorld;"
                    + "Lnet/minecraft/util/math/BlockPos;Ljava/util/Random;)V", remap = false), remap = false,
            require = 0)
    private void solsmmnmaddon$guardBlockRandomTickProduction(BlockState state, ServerWorld level, BlockPos pos,
                                                              Random random)
    {
        solsmmnmaddon$guardBlockRandomTick(state, level, pos, random);
    }

    @Redirect(method = "tickChunk(Lnet/minecraft/world/chunk/Chunk;I)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/block/BlockState;randomTick(Lnet/minecraft/world/server/ServerWorld;"
                    + "Lnet/minecraft/util/math/BlockPos;Ljava/util/Random;)V", remap = false), remap = false,
            require = 0)
    private void solsmmnmaddon$guardBlockRandomTickDevelopment(BlockState state, ServerWorld level, BlockPos pos,
                                                               Random random)
    {
        solsmmnmaddon$guardBlockRandomTick(state, level, pos, random);
    }

    /**
     * Same redirect, applied to fluid random ticks in the same chunk loop.
     */
    @Redirect(method = "func_217441_a(Lnet/minecraft/world/chunk/Chunk;I)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/fluid/FluidState;"
                    + "func_206891_b(Lnet/minecraft/world/World;"
                    + "Lnet/minecraft/util/math/BlockPos;Ljava/util/Random;)V", remap = false), remap = false,
            require = 0)
    private void solsmmnmaddon$guardFluidRandomTickProduction(FluidState state, World world, BlockPos pos,
                                                              Random random)
    {
        solsmmnmaddon$guardFluidRandomTick(state, world, pos, random);
    }

    @Redirect(method = "tickChunk(Lnet/minecraft/world/chunk/Chunk;I)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/fluid/FluidState;randomTick(Lnet/minecraft/world/World;"
                    + "Lnet/minecraft/util/math/BlockPos;Ljava/util/Random;)V", remap = false), remap = false,
            require = 0)
    private void solsmmnmaddon$guardFluidRandomTickDevelopment(FluidState state, World world, BlockPos pos,
                                                               Random random)
    {
        solsmmnmaddon$guardFluidRandomTick(state, world, pos, random);
    }

    /**
     * Refused ticks are rescheduled, not dropped. An entry due at tick T is queued again with a
     * delay of 1 and its own priority, checked again at T+1, and so on until maySimulate allows
     * it, when it runs normally.
     */
    private void solsmmnmaddon$delayBlockTick(NextTickListEntry<Block> entry, CallbackInfo callback)
    {
        ServerWorld level = (ServerWorld)(Object)this;
        // The entry's position is the only input to the check.
        if(!SnapshotRestoreIsolation.maySimulate(level, entry.field_180282_a))
        {
            level.func_205220_G_().func_205362_a(entry.field_180282_a, entry.func_151351_a(), 1,
                    entry.field_82754_f);
            // The cancel must come after the reschedule; cancelling alone would lose the tick.
            callback.cancel();
        }
    }

    /**
     * Fluid counterpart of the block version, using the world's fluid tick list instead.
     */
    private void solsmmnmaddon$delayFluidTick(NextTickListEntry<Fluid> entry, CallbackInfo callback)
    {
        ServerWorld level = (ServerWorld)(Object)this;
        if(!SnapshotRestoreIsolation.maySimulate(level, entry.field_180282_a))
        {
            level.func_205219_F_().func_205362_a(entry.field_180282_a, entry.func_151351_a(), 1,
                    entry.field_82754_f);
            callback.cancel();
        }
    }

    /**
     * The event and its world are passed to the snapshot manager to hold, and false is returned so
     * the world treats the event as not having fired.
     */
    private void solsmmnmaddon$deferBlockEvent(BlockEventData event, CallbackInfoReturnable<Boolean> callback)
    {
        ServerWorld level = (ServerWorld)(Object)this;
        if(!SnapshotRestoreIsolation.maySimulate(level, event.func_180328_a()))
        {
            ProtectedSiteSnapshotManager.get(level.func_73046_m()).deferBlockEvent(level, event);
            callback.setReturnValue(false);
        }
    }

    /**
     * Random ticks have no queue to return to, so a refused one is skipped outright rather than
     * delayed.
     */
    private static void solsmmnmaddon$guardBlockRandomTick(BlockState state, ServerWorld level, BlockPos pos,
                                                           Random random)
    {
        if(SnapshotRestoreIsolation.maySimulate(level, pos))
        {
            state.func_227034_b_(level, pos, random);
        }
    }

    private static void solsmmnmaddon$guardFluidRandomTick(FluidState state, World world, BlockPos pos,
                                                           Random random)
    {
        // A world that is not a ServerWorld is never checked and always ticks, because maySimulate
        // takes a ServerWorld.
        if(!(world instanceof ServerWorld) || SnapshotRestoreIsolation.maySimulate((ServerWorld)world, pos))
        {
            state.func_206891_b(world, pos, random);
        }
    }
}

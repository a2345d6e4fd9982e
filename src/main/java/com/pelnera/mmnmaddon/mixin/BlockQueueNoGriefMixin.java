/*
 * Changes the mod's BlockQueue so queued entries are tagged with the ability that queued them and
 * placement per tick is bounded. A single add copies the current ability id onto an untagged
 * entry. Bulk adds are routed through the single-block add so each position goes through that
 * tagging. The tick is fully replaced by BoundedBlockBatch.drain, which runs entries through
 * BlockQueueDataMixin's execute.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;
import com.pelnera.mmnmaddon.protection.AbilityTaggedBlockMutation;
import com.pelnera.mmnmaddon.protection.BoundedBlockBatch;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.pixelatedw.mineminenomi.api.blockgen.BlockQueue;

@Mixin(value = BlockQueue.class, remap = false)
public abstract class BlockQueueNoGriefMixin {
    @Shadow
    @Final
    private ServerLevel world;

    @Shadow
    private List<BlockQueue.BlockQueueData> queue;

    @Shadow
    private boolean isRunning;

    @Shadow
    private int blocksPerTick;

    @Shadow
    private int speed;

    @Shadow
    public abstract void add(BlockPos pos, BlockState state);

    @Inject(method = "add(Lxyz/pixelatedw/mineminenomi/api/blockgen/BlockQueue$BlockQueueData;)V", at = @At("HEAD"))
    private void solsmmnmaddon$attributeQueuedMutation(BlockQueue.BlockQueueData data, CallbackInfo ci) {
        if (!(data instanceof AbilityTaggedBlockMutation tagged)) {
            return;
        }

        String abilityId = tagged.solsmmnmaddon$getAbilityId();
        // An id that is already set is kept; only entries with a null or empty id take the id from
        // the current ability context.
        if (abilityId == null || abilityId.isEmpty()) {
            abilityId = AbilityProtectionRuntime.currentAbilityId();
            tagged.solsmmnmaddon$setAbilityId(abilityId);
        }
    }

    @Inject(method = "addAll(Ljava/util/Collection;Lnet/minecraft/world/level/block/state/BlockState;)V", at = @At("HEAD"), cancellable = true)
    private void solsmmnmaddon$attributeQueuedCollection(Collection<BlockPos> positions, BlockState state, CallbackInfo ci) {
        for (BlockPos pos : positions) {
            this.add(pos, state);
        }
        // Cancelling after the loop keeps the original addAll from queueing the same positions a
        // second time.
        ci.cancel();
    }

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void solsmmnmaddon$boundedPlacement(CallbackInfo ci) {
        // The original tick never runs, so queue entries are executed only here.
        ci.cancel();
        if (!this.isRunning || this.queue.isEmpty()) {
            return;
        }

        // A positive blocksPerTick is the count cap, with a fixed budget of 5,000,000. Otherwise
        // the cap is 2048 and the budget is speed clamped to 1..5 times 1,000,000, e.g. speed 3
        // gives 3,000,000 and speed 0 gives 1,000,000.
        int limit = this.blocksPerTick > 0 ? this.blocksPerTick : 2048;
        long budget = this.blocksPerTick > 0 ? 5_000_000L : Math.max(1L, Math.min(5L, this.speed)) * 1_000_000L;
        // The cast assumes each queued entry carries the BlockQueueDataMixin methods; execute's
        // boolean result is handed back to drain for each entry.
        BoundedBlockBatch.drain(this.queue, limit, budget, data -> ((AbilityTaggedBlockMutation) data).solsmmnmaddon$execute(this.world));
    }
}

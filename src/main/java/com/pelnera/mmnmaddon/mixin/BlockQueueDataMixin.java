/*
 * Gives each queued block placement an ability id and supplies an execute method that respects
 * no-grief rules. The bounded queue tick in BlockQueueNoGriefMixin calls solsmmnmaddon$execute for
 * each entry, using the id set when the entry was added. During execution the id is pushed on
 * AbilityProtectionRuntime's stack so nested checks see it. It is popped in finally, including on
 * early returns.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;
import com.pelnera.mmnmaddon.protection.AbilityTaggedBlockMutation;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import xyz.pixelatedw.mineminenomi.api.NuWorld;
import xyz.pixelatedw.mineminenomi.api.blockgen.BlockQueue;
import xyz.pixelatedw.mineminenomi.api.blockgen.IAfterPlaceBlockEvent;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

@Mixin(value = BlockQueue.BlockQueueData.class, remap = false)
public abstract class BlockQueueDataMixin implements AbilityTaggedBlockMutation {
    @Shadow
    @Final
    private BlockPos pos;

    @Shadow
    @Final
    private BlockState state;

    @Shadow
    private IAfterPlaceBlockEvent afterPlaceEvent;

    @Shadow
    @Final
    private int flag;

    @Shadow
    private BlockProtectionRule protectionRule;

    @Shadow
    private BlockQueue.ICanPlaceBlock canPlaceCheck;

    @Shadow
    private Consumer<BlockEntity> tileEntity;

    /**
     * Empty means no ability is attributed; the setter turns null into empty, so this field is
     * never null.
     */
    private String solsmmnmaddon$abilityId = "";

    public boolean solsmmnmaddon$execute(ServerLevel level) {
        AbilityProtectionRuntime.pushAbilityId(solsmmnmaddon$abilityId);
        try {
            // A blocked placement still returns true and fires the after-place callback with the
            // current state as both old and new, so the entry counts as done without the block
            // changing.
            if (AbilityProtectionRuntime.shouldNoGrief(level, this.pos, solsmmnmaddon$abilityId)) {
                BlockState current = level.m_8055_(this.pos);
                solsmmnmaddon$runAfterPlace(this.pos, current, current);
                return true;
            }

            // The optional placement check can reject the entry; false is returned without
            // touching the world.
            if (this.canPlaceCheck != null && !this.canPlaceCheck.check(level, this.pos, this.state)) {
                return false;
            }

            // The old state is read before placing so the after-place callback receives the block
            // that was replaced.
            BlockState oldState = level.m_8055_(this.pos);
            if (!NuWorld.setBlockState(level, this.pos, this.state, this.flag, this.protectionRule)) {
                return false;
            }

            solsmmnmaddon$runAfterPlace(this.pos, oldState, this.state);
            if (this.tileEntity != null) {
                // The block-entity consumer runs only after a successful placement, with whatever
                // block entity is now at the position.
                this.tileEntity.accept(level.m_7702_(this.pos));
            }
            return true;
        } finally {
            // Popping in finally keeps the context stack balanced whichever branch returns.
            AbilityProtectionRuntime.popAbility();
        }
    }

    public String solsmmnmaddon$getAbilityId() {
        return this.solsmmnmaddon$abilityId;
    }

    public void solsmmnmaddon$setAbilityId(String abilityId) {
        this.solsmmnmaddon$abilityId = abilityId == null ? "" : abilityId;
    }

    public BlockPos solsmmnmaddon$getPos() {
        return this.pos;
    }

    public BlockState solsmmnmaddon$getState() {
        return this.state;
    }

    /**
     * Does nothing when the entry has no after-place event.
     */
    public void solsmmnmaddon$runAfterPlace(BlockPos pos, BlockState oldState, BlockState newState) {
        if (this.afterPlaceEvent != null) {
            this.afterPlaceEvent.placed(pos, oldState, newState);
        }
    }
}

/*
 * Extends Forge's BlockSnapshot with fields an ability sets after capture, and changes what
 * getReplacedBlock and getTag return. A persistent replacement state, once set, overrides both
 * results: that state becomes the replaced block, and its payload, or null, becomes the tag.
 * Without one, getTag returns the ability payload only when the replaced block matches the
 * expected state and the payload's "id" matches the expected id. If either check fails, or no
 * payload is stored, the tag the original method built is kept.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.protection.AbilityRestorationSnapshot;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets an ability attach a block-entity payload and an optional replacement state to the generic
 * MinecraftForge BlockSnapshot.
 */
@Mixin(value = BlockSnapshot.class, remap = false)
public abstract class BlockSnapshotMixin implements AbilityRestorationSnapshot {

   @Unique
   private CompoundTag solsmmnmaddon$abilityBlockEntityPayload;

   @Unique
   private BlockState solsmmnmaddon$expectedState;

   /**
    * An empty string means no id check; the setter turns a null id into empty, so getTag never has
    * to test for null.
    */
   @Unique
   private String solsmmnmaddon$expectedBlockEntityId = "";

   @Unique
   private BlockState solsmmnmaddon$persistentReplacementState;

   @Unique
   private CompoundTag solsmmnmaddon$persistentReplacementPayload;

   @Override
   public void solsmmnmaddon$setAbilityBlockEntityPayload(BlockState expectedState, String expectedBlockEntityId,
         CompoundTag payload) {
      this.solsmmnmaddon$expectedState = expectedState;
      this.solsmmnmaddon$expectedBlockEntityId = expectedBlockEntityId == null ? "" : expectedBlockEntityId;
      // Passing a null payload clears any payload stored earlier, so hasAbilityBlockEntityPayload
      // then returns false.
      this.solsmmnmaddon$abilityBlockEntityPayload = payload == null ? null : payload.m_6426_();
   }

   @Override
   public void solsmmnmaddon$setPersistentReplacement(BlockState state, CompoundTag payload) {
      this.solsmmnmaddon$persistentReplacementState = state;
      this.solsmmnmaddon$persistentReplacementPayload = payload == null ? null : payload.m_6426_();
   }

   @Override
   public boolean solsmmnmaddon$hasAbilityBlockEntityPayload() {
      return this.solsmmnmaddon$abilityBlockEntityPayload != null;
   }

   @Override
   public CompoundTag solsmmnmaddon$getAbilityBlockEntityPayload() {
      return this.solsmmnmaddon$abilityBlockEntityPayload == null ? null
            : this.solsmmnmaddon$abilityBlockEntityPayload.m_6426_();
   }

   /**
    * Runs at RETURN and replaces the original result only when a persistent replacement state
    * exists; with none set, the original result stands.
    */
   @Inject(method = "getReplacedBlock", at = @At("RETURN"), cancellable = true)
   private void solsmmnmaddon$usePersistentReplacementState(CallbackInfoReturnable<BlockState> callback) {
      if (this.solsmmnmaddon$persistentReplacementState != null) {
         callback.setReturnValue(this.solsmmnmaddon$persistentReplacementState);
      }
   }

   @Inject(method = "getTag", at = @At("RETURN"), cancellable = true)
   private void solsmmnmaddon$useAbilityBlockEntityPayload(CallbackInfoReturnable<CompoundTag> callback) {
      // The replacement state, not its payload, picks this branch: a state with no payload makes
      // getTag return null, even when an ability payload is stored.
      if (this.solsmmnmaddon$persistentReplacementState != null) {
         callback.setReturnValue(this.solsmmnmaddon$persistentReplacementPayload == null ? null
               : this.solsmmnmaddon$persistentReplacementPayload.m_6426_());
      } else {
         if (this.solsmmnmaddon$abilityBlockEntityPayload == null) {
            return;
         }

         BlockSnapshot snapshot = (BlockSnapshot) (Object) this;
         // A null expected state skips this check; otherwise a block mismatch leaves the original
         // tag in place.
         if (this.solsmmnmaddon$expectedState != null
               && snapshot.getReplacedBlock().m_60734_() != this.solsmmnmaddon$expectedState.m_60734_()) {
            return;
         }

         CompoundTag payload = this.solsmmnmaddon$abilityBlockEntityPayload.m_6426_();
         // The id check applies only when an expected id was set and the payload has an "id"
         // entry; a payload without "id" passes even when an id is expected.
         if (!this.solsmmnmaddon$expectedBlockEntityId.isEmpty() && payload.m_128441_("id")
               && !this.solsmmnmaddon$expectedBlockEntityId.equals(payload.m_128461_("id"))) {
            return;
         }

         callback.setReturnValue(payload);
      }
   }
}

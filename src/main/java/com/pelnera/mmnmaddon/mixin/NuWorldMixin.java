/*
 * Intercepts the mod's server-side ability block setter before its body runs. If no-grief applies
 * to the current ability, the change is cancelled with false. Non-air placements are recorded for
 * restoration and then go ahead. Clearing a block to air is recorded only inside a protected area
 * that allows both destroying and restoring, and is refused there when water is at or above the
 * position. Clearing anywhere else goes ahead unrecorded.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.protection.AbilityContainerRestoration;
import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.pixelatedw.mineminenomi.api.NuWorld;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;
import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

/**
 * Blocks ability block changes where no-grief applies and captures the remaining ability changes
 * for later restoration.
 */
@Mixin(value = NuWorld.class, remap = false)
public class NuWorldMixin {

   @Inject(method = "setBlockState(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Z", at = @At("HEAD"), cancellable = true)
   private static void onSetBlockState(Level world, BlockPos pos, BlockState toPlace, int flag,
         BlockProtectionRule rule, CallbackInfoReturnable<Boolean> cir) {
      // Client-side calls pass through untouched.
      if (world.m_5776_()) {
         return;
      }

      if (AbilityProtectionRuntime.shouldNoGrief(world, pos, AbilityProtectionRuntime.currentAbilityId())) {
         // Returning false tells the caller the block was not set, and the original body never
         // runs.
         cir.setReturnValue(false);
         return;
      }

      // Non-air placements are always captured for restoration.
      if (!toPlace.m_60795_()) {
         AbilityContainerRestoration.captureAbilityMutation((ServerLevel) world, pos, toPlace);
         // Returning without a value lets the original setter run after the capture.
         return;
      }

      ServerLevel serverLevel = (ServerLevel) world;
      ProtectedAreasData worldData = ProtectedAreasData.get(serverLevel);
      // With no protected-area data there is nothing to check, so the clear goes ahead unrecorded.
      if (worldData == null) {
         return;
      }

      Optional<ProtectedArea> area = worldData.getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
      if (!area.isPresent()) {
         return;
      }

      ProtectedArea protectedArea = area.get();
      // Areas that allow destroying but not restoring, or neither, let the clear through without
      // capture.
      if (protectedArea.canDestroyBlocks() && protectedArea.canRestoreBlocks()) {
         // Clearing a block that is in or under water is refused.
         if (isBlockInWater(world, pos)) {
            cir.setReturnValue(false);
         } else {
            AbilityContainerRestoration.captureAbilityMutation(serverLevel, pos, toPlace);
         }
      }
   }

   /**
    * Returns true if the state has f_61362_ set to true, if the fluid at pos is either water type,
    * or if the fluid directly above is. For example, a dry block under a water source returns true
    * through the last check.
    */
   private static boolean isBlockInWater(Level level, BlockPos pos) {
      BlockState state = level.m_8055_(pos);
      if (state.m_61138_(BlockStateProperties.f_61362_) && state.m_61143_(BlockStateProperties.f_61362_)) {
         return true;
      }

      FluidState fluidState = level.m_6425_(pos);
      if (fluidState.m_192917_(Fluids.f_76193_) || fluidState.m_192917_(Fluids.f_76192_)) {
         return true;
      }

      BlockPos above = pos.m_7494_();
      FluidState aboveFluid = level.m_6425_(above);
      return aboveFluid.m_192917_(Fluids.f_76193_) || aboveFluid.m_192917_(Fluids.f_76192_);
   }
}

/*
 * Wraps triggerBlockHitEvents in a push at HEAD and a pop at RETURN on AbilityProtectionRuntime.
 * Protection checks made while the hit resolves therefore see the projectile's parent ability as
 * the current one.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;

import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.pixelatedw.mineminenomi.api.entities.NuProjectileEntity;

/**
 * Makes the projectile's parent ability the current ability context while its block hit is
 * resolved.
 */
@Mixin(value = NuProjectileEntity.class, remap = false)
public abstract class NuProjectileEntityMixin {

   @Inject(method = "triggerBlockHitEvents", at = @At("HEAD"))
   private void solsmmnmaddon$pushBlockHitAbilityContext(BlockHitResult hit, CallbackInfo ci) {
      NuProjectileEntity projectile = (NuProjectileEntity) (Object) this;
      // An absent parent still pushes null, so the pop at RETURN always has a matching entry to
      // remove.
      AbilityProtectionRuntime.pushAbility(projectile.getParent().orElse(null));
   }

   @Inject(method = "triggerBlockHitEvents", at = @At("RETURN"))
   private void solsmmnmaddon$popBlockHitAbilityContext(BlockHitResult hit, CallbackInfo ci) {
      AbilityProtectionRuntime.popAbility();
   }
}

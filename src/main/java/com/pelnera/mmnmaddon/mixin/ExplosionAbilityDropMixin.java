/*
 * Lets a static drop hook, which receives no level, ask restoration code whether to skip a drop
 * during an ability explosion. The HEAD of explode stores the server level in a thread-local, and
 * its RETURN removes it. Drops made on this thread outside an explosion call therefore see null
 * and are never suppressed.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.protection.AbilityContainerRestoration;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityExplosion;

/**
 * Suppresses the item drops of an ability explosion at positions whose containers are queued for
 * restoration.
 */
@Mixin(value = AbilityExplosion.class, priority = 2100, remap = false)
public abstract class ExplosionAbilityDropMixin {

   @Shadow
   private Level level;

   /**
    * A ThreadLocal keeps explosions running on different threads from seeing each other's level.
    */
   @Unique
   private static final ThreadLocal<ServerLevel> solsmmnmaddon$activeExplosionLevel = new ThreadLocal<>();

   @Inject(method = { "explode", "m_46061_" }, at = @At("HEAD"), require = 0)
   private void solsmmnmaddon$rememberExplosionLevel(CallbackInfo callback) {
      // Client-side levels are not stored, so drops there are never suppressed.
      if (this.level instanceof ServerLevel serverLevel) {
         solsmmnmaddon$activeExplosionLevel.set(serverLevel);
      }
   }

   @Inject(method = { "explode", "m_46061_" }, at = @At("RETURN"), require = 0)
   private void solsmmnmaddon$clearExplosionLevel(CallbackInfo callback) {
      // Removing the level here stops a later drop on the same thread from reading a stale level.
      solsmmnmaddon$activeExplosionLevel.remove();
   }

   @Inject(method = "m_46067_(Lit/unimi/dsi/fastutil/objects/ObjectArrayList;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/core/BlockPos;)V", at = @At("HEAD"), cancellable = true, require = 0)
   private static void solsmmnmaddon$suppressQueuedRestorationDrops(ObjectArrayList<?> drops, ItemStack stack,
         BlockPos pos, CallbackInfo callback) {
      ServerLevel level = solsmmnmaddon$activeExplosionLevel.get();
      // Cancelling at HEAD skips this one stack's drop; stacks at positions not queued for
      // restoration still drop normally.
      if (level != null && AbilityContainerRestoration.shouldSuppressContainerDrops(level, pos)) {
         callback.cancel();
      }
   }
}

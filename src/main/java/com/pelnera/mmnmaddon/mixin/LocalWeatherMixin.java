/*
 * Overrides Level's rain-at-position check on the server for positions inside a protected site
 * whose weather mode is not DEFAULT. One target is the production method name and the other the
 * development name. The group requires exactly one of them to apply, so the shared logic runs once
 * per call.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData;
import com.pelnera.mmnmaddon.protection.ProtectedSiteWeather;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies a protected site's weather mode to server-side rain checks at a position; positions
 * in the default mode keep vanilla weather.
 */
@Mixin(value = Level.class, remap = false)
public abstract class LocalWeatherMixin {

   @Inject(method = "m_46758_(Lnet/minecraft/core/BlockPos;)Z", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
   @Group(name = "solsmmnmaddon$localWeather", min = 1, max = 1)
   private void solsmmnmaddon$localProtectedSiteRainProduction(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
      this.solsmmnmaddon$applyLocalWeather(pos, cir);
   }

   @Inject(method = "isRainingAt(Lnet/minecraft/core/BlockPos;)Z", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
   @Group(name = "solsmmnmaddon$localWeather", min = 1, max = 1)
   private void solsmmnmaddon$localProtectedSiteRainDevelopment(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
      this.solsmmnmaddon$applyLocalWeather(pos, cir);
   }

   private void solsmmnmaddon$applyLocalWeather(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
      // Client-side levels get the vanilla answer.
      if (!((Object) this instanceof ServerLevel level)) {
         return;
      }

      AbilityProtectionAreaPropsData.WeatherMode mode = ProtectedSiteWeather.getModeAt(level, pos);
      if (mode == AbilityProtectionAreaPropsData.WeatherMode.DEFAULT) {
         // DEFAULT returns without setting a value, so the original check runs.
         return;
      }

      // RAIN and THUNDERSTORM both count as raining, and any other non-default mode forces false.
      // A THUNDERSTORM position where canReceiveRain is false still yields false.
      boolean raining = mode == AbilityProtectionAreaPropsData.WeatherMode.RAIN
            || mode == AbilityProtectionAreaPropsData.WeatherMode.THUNDERSTORM;
      cir.setReturnValue(raining && ProtectedSiteWeather.canReceiveRain(level, pos));
   }
}

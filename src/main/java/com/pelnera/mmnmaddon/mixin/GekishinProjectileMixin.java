/*
 * When the config flag is on, replaces the projectile's tick handler with a version that spawns
 * particles and creates one ability explosion per tick, then cancels the original handler. With
 * the flag off, the original handler runs unchanged.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.config.SolsMmnmAddonConfig;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.pixelatedw.mineminenomi.api.WyHelper;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityExplosion;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ExplosionComponent;
import xyz.pixelatedw.mineminenomi.api.util.Interval;
import xyz.pixelatedw.mineminenomi.entities.projectiles.abilities.gura.GekishinProjectile;
import xyz.pixelatedw.mineminenomi.init.ModParticleTypes;
import xyz.pixelatedw.mineminenomi.particles.data.SimpleParticleData;

@Mixin(value = GekishinProjectile.class, remap = false)
public abstract class GekishinProjectileMixin {

   @Shadow
   private Interval explosionInterval;

   @Inject(method = "onTickEvent", at = @At("HEAD"), cancellable = true)
   private void solsmmnmaddon$skipLaunchedDestroyedBlocks(CallbackInfo ci) {
      if (!SolsMmnmAddonConfig.disableGekishinLaunchedDestroyedBlocks()) {
         return;
      }

      GekishinProjectile self = (GekishinProjectile) (Object) this;
      // Spawns 32 particles per tick; canTick is called on every iteration, so the branch taken
      // can differ between iterations of one tick.
      for (int i = 0; i < 32; i++) {
         if (this.explosionInterval.canTick()) {
            ((ServerLevel) self.m_9236_()).m_8767_(
                  ParticleTypes.f_123813_,
                  self.m_20185_() + WyHelper.randomDouble() * 1.5D,
                  self.m_20186_() + WyHelper.randomDouble() * 1.5D,
                  self.m_20189_() + WyHelper.randomDouble() * 1.5D,
                  1,
                  0.0D,
                  0.0D,
                  0.0D,
                  0.0D);
         } else {
            // Cloud offsets use a scale of 5, wider than the 1.5 scale used in the other branch.
            double offsetX = WyHelper.randomDouble() * 5.0D;
            double offsetY = WyHelper.randomDouble() * 5.0D;
            double offsetZ = WyHelper.randomDouble() * 5.0D;
            SimpleParticleData data = new SimpleParticleData(WyHelper.randomDouble() > 0.5D
                  ? ModParticleTypes.MOKU.get()
                  : ModParticleTypes.MOKU2.get());
            data.setLife(10);
            data.setSize(10.0F);
            WyHelper.spawnParticles(data, (ServerLevel) self.m_9236_(), self.m_20185_() + offsetX,
                  self.m_20186_() + offsetY, self.m_20189_() + offsetZ);
         }
      }

      // An absent parent ability is passed on as null.
      ExplosionComponent.createExplosion(self.getParent().orElse(null), (comp) -> {
         // The explosion is centred on the projectile with power 8.0 and is fully configured
         // before m_46061_ is called.
         AbilityExplosion explosion = comp.createExplosion(self, self.getOwner(), self.m_20185_(), self.m_20186_(),
               self.m_20189_(), 8.0F);
         explosion.setStaticBlockResistance(1.35F);
         explosion.setProtectOwnerFromFalling(true);
         explosion.setExplosionSound(false);
         explosion.setSmokeParticles(null);
         explosion.setStaticDamage(15.0F);
         explosion.addRemovedBlocksToList();
         explosion.m_46061_();
      });
      // Cancelling skips the original onTickEvent entirely, including any work it does besides
      // what is reproduced above.
      ci.cancel();
   }
}

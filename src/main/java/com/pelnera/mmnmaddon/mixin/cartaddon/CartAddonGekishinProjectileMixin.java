/*
 * Replaces the tick of the Gekishin and Shingen no Ichigeki projectiles on the server when the
 * config option is on. The replacement draws three interval checks per tick, spawns particles for
 * each one, and runs a single configured explosion if any check ticked. It then cancels the
 * original tick. The interval field is private to the target classes, so it is found by reflection
 * once per concrete class and kept in a shared cache. If the option is off, the world is client
 * side, or no interval is found, the original tick runs unchanged.
 */
package com.pelnera.mmnmaddon.mixin.cartaddon;

import com.pelnera.mmnmaddon.config.SolsMmnmAddonConfig;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.particles.ParticleType;
import net.minecraft.particles.ParticleTypes;
import net.minecraft.world.server.ServerWorld;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.pixelatedw.mineminenomi.api.abilities.ExplosionAbility;
import xyz.pixelatedw.mineminenomi.api.util.Interval;
import xyz.pixelatedw.mineminenomi.entities.projectiles.AbilityProjectileEntity;
import xyz.pixelatedw.mineminenomi.init.ModParticleTypes;
import xyz.pixelatedw.mineminenomi.particles.data.SimpleParticleData;
import xyz.pixelatedw.mineminenomi.wypi.WyHelper;

@Pseudo
@Mixin(targets = {
        "net.mrmagicalcart.cartaddon.entities.projectiles.guraextra.NewGekishinProjectile",
        "net.mrmagicalcart.cartaddon.entities.projectiles.guraextra.NewShingenNoIchigekiProjectile"
}, priority = 2000, remap = false)
public abstract class CartAddonGekishinProjectileMixin {
    // Keyed by concrete runtime class, because the two target classes can hold their interval in
    // differently named fields; a concurrent map tolerates lookups from more than one thread.
    private static final Map<Class<?>, Field> SOLSMMNMADDON_INTERVAL_FIELDS = new ConcurrentHashMap<>();

    @Inject(method = "onTickEvent", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void solsmmnmaddon$disableCartAddonLaunchedDebris(CallbackInfo callback) {
        if (!SolsMmnmAddonConfig.disableGekishinLaunchedDestroyedBlocks()) {
            return;
        }

        AbilityProjectileEntity projectile = (AbilityProjectileEntity) (Object) this;
        // Returning here, before cancel is reached, lets the original client tick run.
        if (!(projectile.field_70170_p instanceof ServerWorld)) {
            return;
        }

        Interval explosionInterval = this.solsmmnmaddon$getExplosionInterval(projectile.getClass());
        if (explosionInterval == null) {
            return;
        }

        ServerWorld level = (ServerWorld) projectile.field_70170_p;
        boolean explode = false;
        // Each canTick call can advance the interval, so one tick can fire the explosion branch
        // more than once. Only one explosion follows, however many of the three passes ticked.
        for (int i = 0; i < 3; i++) {
            if (explosionInterval.canTick()) {
                explode = true;
                level.func_195598_a(ParticleTypes.field_197627_t,
                        projectile.func_226277_ct_() + (WyHelper.randomDouble() * 1.5D),
                        projectile.func_226278_cu_() + (WyHelper.randomDouble() * 1.5D),
                        projectile.func_226281_cx_() + (WyHelper.randomDouble() * 1.5D),
                        1, 0.0D, 0.0D, 0.0D, 0.0D);
            } else {
                // Smoke is spread over a wider random offset than the explosion flash, which is
                // scaled by 1.5.
                double x = WyHelper.randomDouble() * 5.0D;
                double y = WyHelper.randomDouble() * 5.0D;
                double z = WyHelper.randomDouble() * 5.0D;
                // Picks one of the two smoke particle types with roughly even odds per pass.
                ParticleType<?> particleType = WyHelper.randomDouble() > 0.5D
                        ? (ParticleType<?>) (Object) ModParticleTypes.MOKU.get()
                        : (ParticleType<?>) (Object) ModParticleTypes.MOKU2.get();
                SimpleParticleData particleData = new SimpleParticleData((ParticleType) particleType);
                particleData.setLife(3);
                particleData.setSize(10.0F);
                WyHelper.spawnParticles(particleData, level, projectile.func_226277_ct_() + x, projectile.func_226278_cu_() + y, projectile.func_226281_cx_() + z);
            }
        }

        // Explode without launching the destroyed blocks when the interval ticked, then skip the
        // original tick logic
        if (explode) {
            // The explosion has power 8, centred on the projectile's current position and credited
            // to its thrower.
            ExplosionAbility explosionAbility = projectile.createExplosion(projectile.getThrower(), projectile.field_70170_p,
                    projectile.func_226277_ct_(), projectile.func_226278_cu_(), projectile.func_226281_cx_(), 8.0F);
            explosionAbility.setHeightDifference(45);
            explosionAbility.setStaticBlockResistance(1.35F);
            explosionAbility.setProtectOwnerFromFalling(true);
            explosionAbility.setExplosionSound(false);
            explosionAbility.setSmokeParticles(null);
            explosionAbility.setDamageSource(projectile.bypassingSource);
            explosionAbility.setStaticDamage(15.0F);
            explosionAbility.addRemovedBlocksToList();
            explosionAbility.doExplosion();
        }
        // Cancel runs on every server tick that gets past the guards, even when nothing exploded.
        // The original onTickEvent therefore never runs while the option is on.
        callback.cancel();
    }

    // Reads the interval from this projectile through the cached field. A missing field, a value
    // that is not an Interval, or a reflection failure all give null, and the caller then falls
    // back to the original tick. A failed search is not cached, so it is repeated on each tick.
    private Interval solsmmnmaddon$getExplosionInterval(Class<?> targetClass) {
        try {
            Field intervalField = SOLSMMNMADDON_INTERVAL_FIELDS.get(targetClass);
            if (intervalField == null) {
                intervalField = solsmmnmaddon$findIntervalField(targetClass);
                if (intervalField == null) {
                    return null;
                }
                intervalField.setAccessible(true);
                SOLSMMNMADDON_INTERVAL_FIELDS.put(targetClass, intervalField);
            }

            Object value = intervalField.get(this);
            return value instanceof Interval ? (Interval) value : null;
        } catch (ReflectiveOperationException | SecurityException ignored) {
            return null;
        }
    }

    // Prefers a field named "explosionInterval", otherwise the first Interval-typed field, walking up the hierarchy
    private static Field solsmmnmaddon$findIntervalField(Class<?> targetClass) {
        Class<?> currentClass = targetClass;
        while (currentClass != null) {
            try {
                // Each class is checked for the named field first and then for a field of Interval
                // type before moving up. A subclass's unnamed Interval field therefore wins over a
                // superclass's explosionInterval. A field named explosionInterval is returned
                // whatever its type, and the instanceof check in the caller rejects it.
                return currentClass.getDeclaredField("explosionInterval");
            } catch (NoSuchFieldException ignored) {
                for (Field field : currentClass.getDeclaredFields()) {
                    if (Interval.class.isAssignableFrom(field.getType())) {
                        return field;
                    }
                }
                currentClass = currentClass.getSuperclass();
            }
        }
        return null;
    }
}

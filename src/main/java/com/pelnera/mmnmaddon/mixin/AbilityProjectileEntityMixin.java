/*
 * Brackets each tick and each mod hit of an ability projectile with an ability id pushed onto
 * AbilityProtectionRuntime and popped afterwards, so protection checks made during those calls can
 * see which ability is acting. Ticks use the parent ability id and fall back to an id derived from
 * the entity when that is empty, while hits use only the parent id. Explosions the projectile
 * creates are registered under the parent ability id. Each push at HEAD relies on the matching pop
 * at RETURN to keep the runtime's stack balanced.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.Explosion;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.ExplosionAbility;
import xyz.pixelatedw.mineminenomi.entities.projectiles.AbilityProjectileEntity;

@Mixin(value = AbilityProjectileEntity.class, remap = false)
public abstract class AbilityProjectileEntityMixin
{
    /**
     * The same tick is hooked under its production name here and under its development name below,
     * and require = 0 lets the absent one be skipped without failing.
     */
    @Inject(method = "func_70071_h_()V", at = @At("HEAD"), remap = false, require = 0)
    private void solsmmnmaddon$pushProjectileTickContextProduction(CallbackInfo callback)
    {
        this.solsmmnmaddon$pushProjectileContext();
    }

    /**
     * Pops exactly the id pushed at HEAD; skipping it would leave the projectile's id active for
     * later, unrelated code.
     */
    @Inject(method = "func_70071_h_()V", at = @At("RETURN"), remap = false, require = 0)
    private void solsmmnmaddon$popProjectileTickContextProduction(CallbackInfo callback)
    {
        AbilityProtectionRuntime.popAbility();
    }

    @Inject(method = "tick()V", at = @At("HEAD"), remap = false, require = 0)
    private void solsmmnmaddon$pushProjectileTickContextDevelopment(CallbackInfo callback)
    {
        this.solsmmnmaddon$pushProjectileContext();
    }

    @Inject(method = "tick()V", at = @At("RETURN"), remap = false, require = 0)
    private void solsmmnmaddon$popProjectileTickContextDevelopment(CallbackInfo callback)
    {
        AbilityProtectionRuntime.popAbility();
    }

    /**
     * Runs after createExplosion so the returned Explosion exists and can be tagged; with no
     * parent ability nothing is registered.
     */
    @Inject(method = "createExplosion", at = @At("RETURN"))
    private void solsmmnmaddon$rememberProjectileExplosionAbility(Entity entity, World world, double x, double y,
                                                                  double z, float size, CallbackInfoReturnable<ExplosionAbility> cir)
    {
        AbilityProjectileEntity projectile = (AbilityProjectileEntity)(Object)this;
        AbilityCore<?> parent = projectile.getParent();
        if(parent != null)
        {
            AbilityProtectionRuntime.registerExplosion((Explosion)cir.getReturnValue(),
                    AbilityProtectionRuntime.abilityId(parent));
        }
    }

    /**
     * Unlike the tick hooks, no entity-based fallback is tried here.
     */
    @Inject(method = "onModHit", at = @At("HEAD"))
    private void solsmmnmaddon$pushProjectileHitContext(RayTraceResult hit, CallbackInfo ci)
    {
        AbilityProjectileEntity projectile = (AbilityProjectileEntity)(Object)this;
        AbilityProtectionRuntime.pushAbilityId(AbilityProtectionRuntime.abilityId(projectile.getParent()));
    }

    @Inject(method = "onModHit", at = @At("RETURN"))
    private void solsmmnmaddon$popProjectileHitContext(RayTraceResult hit, CallbackInfo ci)
    {
        AbilityProtectionRuntime.popAbility();
    }

    private void solsmmnmaddon$pushProjectileContext()
    {
        AbilityProjectileEntity projectile = (AbilityProjectileEntity)(Object)this;
        String abilityId = AbilityProtectionRuntime.abilityId(projectile.getParent());
        if(abilityId.isEmpty())
        {
            abilityId = AbilityProtectionRuntime.abilityIdForEntity(projectile);
        }
        AbilityProtectionRuntime.pushAbilityId(abilityId);
    }
}

/*
 * Hooks the mod's Ability base class to enforce per-site ability blacklists and to record which
 * ability is running. At the head of canUse, a blacklisted ability used by a player is refused
 * with a failure message; other entities are not checked. use and tick each push the ability onto
 * AbilityProtectionRuntime at their start and pop it at their return. Code called during them can
 * then look up the current ability. Each push must stay paired with the pop of the same method.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.util.Result;

@Mixin(value = Ability.class, remap = false)
public abstract class AbilityProtectionAbilityMixin {
    @Inject(
            method = "canUse(Lnet/minecraft/world/entity/LivingEntity;)Lxyz/pixelatedw/mineminenomi/api/util/Result;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void solsmmnmaddon$blockBlacklistedAbility(LivingEntity entity, CallbackInfoReturnable<Result> cir) {
        // Only players are checked; a non-player entity using the same ability goes on to the
        // normal canUse logic.
        if (entity instanceof Player player) {
            // The double cast through Object is needed because the mixin class is not an IAbility
            // at compile time; at runtime this is the Ability instance.
            IAbility ability = (IAbility) (Object) this;
            if (AbilityProtectionRuntime.isBlacklisted(player, ability)) {
                // Setting the return value cancels canUse at its head, so the original checks
                // never run for a blacklisted ability.
                cir.setReturnValue(Result.fail(Component.m_237113_("This ability is disabled in this protected site.")));
            }
        }
    }

    @Inject(method = "use(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("HEAD"))
    private void solsmmnmaddon$pushUseContext(LivingEntity entity, CallbackInfo ci) {
        AbilityProtectionRuntime.pushAbility((IAbility) (Object) this);
    }

    /**
     * Pops the entry pushed at the head of use, so the context stack is back to its earlier depth
     * for the next call.
     */
    @Inject(method = "use(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("RETURN"))
    private void solsmmnmaddon$popUseContext(LivingEntity entity, CallbackInfo ci) {
        AbilityProtectionRuntime.popAbility();
    }

    @Inject(method = "tick(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("HEAD"))
    private void solsmmnmaddon$pushTickContext(LivingEntity entity, CallbackInfo ci) {
        AbilityProtectionRuntime.pushAbility((IAbility) (Object) this);
    }

    @Inject(method = "tick(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("RETURN"))
    private void solsmmnmaddon$popTickContext(LivingEntity entity, CallbackInfo ci) {
        AbilityProtectionRuntime.popAbility();
    }
}

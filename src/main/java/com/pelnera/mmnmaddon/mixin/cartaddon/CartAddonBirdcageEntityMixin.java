/*
 * Wraps the Birdcage entity's block-clearing step in an ability context: the push at HEAD tags
 * every block change inside that call with the "cartaddon:torikago" id, and the pop at RETURN
 * removes it again. The two injections must stay paired, so that each push is matched by exactly
 * one pop per call.
 */
package com.pelnera.mmnmaddon.mixin.cartaddon;

import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.mrmagicalcart.cartaddon.entities.BirdcageEntity", priority = 2000, remap = false)
public abstract class CartAddonBirdcageEntityMixin {
    @Inject(method = "clearBlockingBlocks", at = @At("HEAD"), remap = false, require = 0)
    private void solsmmnmaddon$pushTorikagoContext(Entity caughtEntity, Vec3 outwardNormal, boolean caughtPlayer, CallbackInfoReturnable<Integer> callback) {
        AbilityProtectionRuntime.pushAbilityId("cartaddon:torikago");
    }

    /**
     * Both injections use require = 0, so if the target method is missing, neither hook is applied
     * and the context is never pushed or popped.
     */
    @Inject(method = "clearBlockingBlocks", at = @At("RETURN"), remap = false, require = 0)
    private void solsmmnmaddon$popTorikagoContext(Entity caughtEntity, Vec3 outwardNormal, boolean caughtPlayer, CallbackInfoReturnable<Integer> callback) {
        AbilityProtectionRuntime.popAbility();
    }
}

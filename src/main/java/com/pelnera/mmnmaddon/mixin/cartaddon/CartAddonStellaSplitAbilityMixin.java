/*
 * Wraps Stella Split's static right-click-block handler in an ability context. The push at HEAD
 * tags block changes made during the handler with the "cartaddon:stella_split" id, and the pop at
 * RETURN removes it. Because the handler is static, both injectors are static and take the same
 * event argument.
 */
package com.pelnera.mmnmaddon.mixin.cartaddon;

import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;

import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.mrmagicalcart.cartaddon.abilities.nomi.StellaSplitAbility", priority = 2000, remap = false)
public abstract class CartAddonStellaSplitAbilityMixin {
    @Inject(method = "onRightClickBlock", at = @At("HEAD"), remap = false, require = 0)
    private static void solsmmnmaddon$pushStellaSplitContext(PlayerInteractEvent.RightClickBlock event, CallbackInfo callback) {
        AbilityProtectionRuntime.pushAbilityId("cartaddon:stella_split");
    }

    /**
     * Must stay paired with the HEAD push above, so that each push made for a right click is
     * matched by one pop.
     */
    @Inject(method = "onRightClickBlock", at = @At("RETURN"), remap = false, require = 0)
    private static void solsmmnmaddon$popStellaSplitContext(PlayerInteractEvent.RightClickBlock event, CallbackInfo callback) {
        AbilityProtectionRuntime.popAbility();
    }
}

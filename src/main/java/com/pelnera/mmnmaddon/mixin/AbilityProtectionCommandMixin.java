/*
 * Replaces the mod's abilityprotection command tree with the addon's own builder. The injection at
 * the head of create sets the return value, which cancels the original method, so none of its
 * nodes are built.
 */
package com.pelnera.mmnmaddon.mixin;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.pelnera.mmnmaddon.commands.ImprovedAbilityProtectionCommand;

import net.minecraft.commands.CommandSourceStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.pixelatedw.mineminenomi.commands.AbilityProtectionCommand;

@Mixin(value = AbilityProtectionCommand.class, remap = false)
public abstract class AbilityProtectionCommandMixin {
    @Inject(
            method = "create()Lcom/mojang/brigadier/builder/LiteralArgumentBuilder;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void solsmmnmaddon$createImprovedAbilityProtection(
            CallbackInfoReturnable<LiteralArgumentBuilder<CommandSourceStack>> callback) {
        // The literal name is passed in so the replacement keeps the abilityprotection command
        // name.
        callback.setReturnValue(ImprovedAbilityProtectionCommand.create("abilityprotection"));
    }
}

/*
 * When the config option is on, empties the prepared falling-block list of the two Shima Yurashi
 * abilities at the start of endChargeEvent. The original method then runs with an empty list, so
 * no blocks are launched. The list field is located by reflection, walking the class hierarchy,
 * and is cleared in place.
 */
package com.pelnera.mmnmaddon.mixin.cartaddon;

import com.pelnera.mmnmaddon.config.SolsMmnmAddonConfig;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

@Pseudo
@Mixin(targets = {
        "net.mrmagicalcart.cartaddon.abilities.guraextra.NewShimaYurashiAbility",
        "net.mrmagicalcart.cartaddon.abilities.whitebeard.StrongestShimaYurashiAbility"
}, priority = 2000, remap = false)
public abstract class CartAddonShimaYurashiAbilityMixin {
    // Not cancellable: the original endChargeEvent always runs after this hook.
    @Inject(method = "endChargeEvent", at = @At("HEAD"), remap = false, require = 0)
    private void solsmmnmaddon$disableCartAddonLaunchedDebris(LivingEntity entity, IAbility ability, CallbackInfo callback) {
        if (SolsMmnmAddonConfig.disableShimaYurashiLaunchedDestroyedBlocks()) {
            this.solsmmnmaddon$clearPreparedDebris();
        }
    }

    // Clears the "entityBlocks" list, or failing that any list of falling blocks, before they are launched
    private void solsmmnmaddon$clearPreparedDebris() {
        Class<?> currentClass = this.getClass();
        while (currentClass != null) {
            try {
                // If entityBlocks exists but holds no falling blocks, the other list fields of
                // this class are not scanned and the search moves to the superclass.
                Field entityBlocksField = currentClass.getDeclaredField("entityBlocks");
                if (this.solsmmnmaddon$clearFallingBlockList(entityBlocksField)) {
                    return;
                }
            } catch (NoSuchFieldException ignored) {
                for (Field field : currentClass.getDeclaredFields()) {
                    // Stops at the first List field whose contents qualify, so at most one list is
                    // cleared per call.
                    if (List.class.isAssignableFrom(field.getType()) && this.solsmmnmaddon$clearFallingBlockList(field)) {
                        return;
                    }
                }
            }

            currentClass = currentClass.getSuperclass();
        }
    }

    private boolean solsmmnmaddon$clearFallingBlockList(Field field) {
        try {
            field.setAccessible(true);
            Object value = field.get(this);
            if (!(value instanceof List)) {
                return false;
            }

            List<?> values = (List<?>) value;
            // Only the first element is inspected. An empty list returns false, so the search
            // keeps looking for another candidate.
            if (values.isEmpty() || !(values.get(0) instanceof FallingBlockEntity)) {
                return false;
            }

            // Clears the very list the ability holds rather than replacing the field, so the
            // ability itself sees the emptied list.
            values.clear();
            return true;
        } catch (ReflectiveOperationException | SecurityException ignored) {
            return false;
        }
    }
}

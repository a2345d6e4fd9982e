/*
 * Cancels the Shambles use event in single mode when the block the user looks at, or the user's
 * own position, is under no-grief protection for this ability. Other modes and non-block targets
 * pass through untouched.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.pixelatedw.mineminenomi.abilities.ope.ShamblesAbility;
import xyz.pixelatedw.mineminenomi.api.WyHelper;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AltModeComponent;

/**
 * ShamblesAbility の single モードで、対象ブロック位置または使用者位置が
 * no-grief 保護下にある場合にブロック swap を防ぐ。
 */
@Mixin(value = ShamblesAbility.class, remap = false)
public abstract class ShamblesAbilityMixin {

    @Shadow @Final private AltModeComponent<?> altModeComponent;

    @Inject(method = "onUseEvent", at = @At("HEAD"), cancellable = true)
    private void solsmmnmaddon$preventSingleModeBlockSwap(LivingEntity entity, IAbility ability, CallbackInfo ci) {
        // The mode is compared by its string form, so only a mode whose text is exactly SINGLE
        // reaches the checks below.
        if (!"SINGLE".equals(String.valueOf(this.altModeComponent.getCurrentMode()))) {
            return;
        }

        // The trace reaches up to 64 blocks. A miss or an entity hit returns early and does not
        // cancel.
        HitResult hitResult = WyHelper.rayTraceBlocksAndEntities(entity, 64.0D);
        if (!(hitResult instanceof BlockHitResult blockHitResult)) {
            return;
        }

        BlockPos targetPos = blockHitResult.m_82425_();
        BlockPos userPos = entity.m_20183_();
        // Either position being protected is enough to cancel. The use goes ahead only when both
        // positions are free.
        if (!AbilityProtectionRuntime.shouldNoGrief(entity.m_9236_(), targetPos, ability)
                && !AbilityProtectionRuntime.shouldNoGrief(entity.m_9236_(), userPos, ability)) {
            return;
        }
        ci.cancel();
    }
}

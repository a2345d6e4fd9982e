/*
 * When disableShimaYurashiLaunchedDestroyedBlocks is set, the tracked block positions that
 * endChargeEvent reads are replaced by an empty set, so the charge end finds no blocks to work on.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.config.SolsMmnmAddonConfig;

import java.util.Collections;
import java.util.Set;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import xyz.pixelatedw.mineminenomi.abilities.gura.ShimaYurashiAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.BlockTrackerComponent;

/**
 * `disableShimaYurashiLaunchedDestroyedBlocks` が有効な場合、
 * ShimaYurashiAbility.endChargeEvent 内の
 *   blockTrackerComponent.getPositions() → 空集合を返す
 * に書き換え、射出対象ブロックを取得しないようにする。
 */
@Mixin(value = ShimaYurashiAbility.class, remap = false)
public abstract class ShimaYurashiAbilityMixin {

    @Redirect(
            method = "endChargeEvent",
            at = @At(
                    value = "INVOKE",
                    target = "Lxyz/pixelatedw/mineminenomi/api/abilities/components/BlockTrackerComponent;getPositions()Ljava/util/Set;"))
    private Set<BlockPos> solsmmnmaddon$maybeSkipLaunchedDestroyedBlocks(
            BlockTrackerComponent blockTracker) {
        // The flag is read on every call, so a change takes effect at the next charge end. With
        // the flag off, the tracker's own set is returned unchanged.
        if (SolsMmnmAddonConfig.disableShimaYurashiLaunchedDestroyedBlocks()) {
            return Collections.emptySet();
        }
        return blockTracker.getPositions();
    }
}

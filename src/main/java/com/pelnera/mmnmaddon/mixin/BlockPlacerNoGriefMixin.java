/*
 * Skips single placements in the mod's simple and random block placers when no-grief rules apply
 * at the position for the current ability. The ability comes from AbilityProtectionRuntime's
 * context stack, which holds an entry while an ability's use or tick runs.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.pixelatedw.mineminenomi.api.blockgen.RandomBlockPlacer;
import xyz.pixelatedw.mineminenomi.api.blockgen.SimpleBlockPlacer;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

@Mixin(value = {SimpleBlockPlacer.class, RandomBlockPlacer.class}, remap = false)
public abstract class BlockPlacerNoGriefMixin {
    @Inject(method = "placeNext", at = @At("HEAD"), cancellable = true)
    private void solsmmnmaddon$skipNoGriefBlockgen(Level level, BlockPos pos, BlockState state, int flags, BlockProtectionRule rule, CallbackInfo ci) {
        // Cancelling at the head leaves the existing block untouched; each later position is
        // checked on its own call.
        if (AbilityProtectionRuntime.shouldNoGrief(level, pos, AbilityProtectionRuntime.currentAbility())) {
            ci.cancel();
        }
    }
}

/*
 * Applies no-grief protection to TaktAbility and records the blocks it lifts for restoration. Each
 * use is wrapped in an ability-id push and pop, and two filters read that id. One filter forces
 * the griefable check to false at protected positions, and the other removes protected positions
 * from the nearby-block list. Falling-block creation is routed through one helper that notifies
 * BlockRestorationHandler before and after the entity is made.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.handler.BlockRestorationHandler;
import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.pixelatedw.mineminenomi.abilities.ope.RoomAbility;
import xyz.pixelatedw.mineminenomi.abilities.ope.TaktAbility;
import xyz.pixelatedw.mineminenomi.api.WyHelper;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

@Mixin(value = TaktAbility.class, remap = false)
public abstract class TaktAbilityMixin {

    /**
     * The id is pushed at HEAD and popped at RETURN, so code run during the use sees the takt id
     * through currentAbilityId.
     */
    @Inject(method = "onUseEvent", at = @At("HEAD"), require = 0)
    private void solsmmnmaddon$pushTaktNoGriefContext(LivingEntity user, IAbility ability, CallbackInfo ci) {
        AbilityProtectionRuntime.pushAbilityId("mineminenomi:takt");
    }

    @Inject(method = "onUseEvent", at = @At("RETURN"), require = 0)
    private void solsmmnmaddon$popTaktNoGriefContext(LivingEntity user, IAbility ability, CallbackInfo ci) {
        AbilityProtectionRuntime.popAbility();
    }

    @Inject(method = "lambda$isPositionGriefable$6", at = @At("HEAD"), cancellable = true, require = 0)
    private static void solsmmnmaddon$applyNoGriefToTaktPredicate(ProtectedAreasData areas, RoomAbility room, LivingEntity user, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // When no context is on the stack, as when the predicate runs outside onUseEvent, the takt
        // id is used so the protection check still runs.
        String abilityId = AbilityProtectionRuntime.currentAbilityId();
        if (abilityId.isEmpty()) {
            abilityId = "mineminenomi:takt";
        }
        if (AbilityProtectionRuntime.shouldNoGrief(user.m_9236_(), pos, abilityId)) {
            // Only a protected position is overridden. Otherwise the original lambda runs and
            // decides.
            cir.setReturnValue(false);
        }
    }

    @Redirect(
            method = "onUseEvent",
            at = @At(value = "INVOKE", target = "Lxyz/pixelatedw/mineminenomi/api/WyHelper;getNearbyBlocks(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/LevelAccessor;ILjava/util/function/Predicate;Ljava/util/List;)Ljava/util/List;"),
            require = 0)
    private List<BlockPos> solsmmnmaddon$filterNoGriefTaktBlocks(BlockPos origin, LevelAccessor level, int range, Predicate<BlockPos> predicate, List<Block> ignoredBlocks) {
        // The original search runs first, and protected positions are then dropped from its
        // result.
        List<BlockPos> blocks = WyHelper.getNearbyBlocks(origin, level, range, predicate, ignoredBlocks);
        // Without a Level there is no world to check positions against, so the list is returned as
        // found.
        if (!(level instanceof Level world)) {
            return blocks;
        }
        String abilityId = AbilityProtectionRuntime.currentAbilityId();
        if (abilityId.isEmpty()) {
            abilityId = "mineminenomi:takt";
        }
        // The id is copied into a final local because the filter lambda can only capture
        // effectively final variables.
        String id = abilityId;
        return blocks.stream()
                .filter(pos -> !AbilityProtectionRuntime.shouldNoGrief(world, pos, id))
                .collect(Collectors.toList());
    }

    @Redirect(
            method = {"onUseEvent", "lambda$onUseEvent$2"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/item/FallingBlockEntity;m_201971_(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Lnet/minecraft/world/entity/item/FallingBlockEntity;"),
            require = 0)
    private static FallingBlockEntity solsmmnmaddon$trackTaktLiftedBlockObf(Level level, BlockPos pos, BlockState state) {
        return solsmmnmaddon$createTrackedFallingBlock(level, pos, state);
    }

    @Redirect(
            method = {"onUseEvent", "lambda$onUseEvent$2"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/item/FallingBlockEntity;fall(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Lnet/minecraft/world/entity/item/FallingBlockEntity;"),
            require = 0)
    private static FallingBlockEntity solsmmnmaddon$trackTaktLiftedBlockMapped(Level level, BlockPos pos, BlockState state) {
        return solsmmnmaddon$createTrackedFallingBlock(level, pos, state);
    }

    private static FallingBlockEntity solsmmnmaddon$createTrackedFallingBlock(Level level, BlockPos pos, BlockState state) {
        // Both notifications happen only for a ServerLevel with m_5776_ false. The first call
        // passes null before the entity exists, so the handler hears of the lift even if creation
        // returns null. The second passes the new entity when there is one.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            BlockRestorationHandler.onTaktBlockLift(serverLevel, pos, null);
        }
        FallingBlockEntity falling = FallingBlockEntity.m_201971_(level, pos, state);
        if (falling != null && !level.m_5776_() && level instanceof ServerLevel serverLevel) {
            BlockRestorationHandler.onTaktBlockLift(serverLevel, pos, falling);
        }
        return falling;
    }
}

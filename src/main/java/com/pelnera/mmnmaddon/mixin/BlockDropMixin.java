/*
 * Intercepts block resource drops inside protected areas on the server. For an area that both
 * destroys and restores blocks, the normal drop is cancelled. When that area's mined-block-drops
 * property is on, a drop is spawned again only where PlayerMinedBlockTracker reports a
 * player-mined block. The game rule checked here must also be on and no snapshot restore may be in
 * progress. Spawned items are tagged in persistent data.
 */
package com.pelnera.mmnmaddon.mixin;

import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData;
import com.pelnera.mmnmaddon.protection.PlayerMinedBlockTracker;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

@Mixin(value = Block.class, priority = 500, remap = false)
public abstract class BlockDropMixin {
    @Inject(
            method = {
                    "m_49840_(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/item/ItemStack;)V",
                    "popResource(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/item/ItemStack;)V"
            },
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void solsmmnmaddon$handleProtectedAreaDrop(Level level, BlockPos pos, ItemStack stack, CallbackInfo callback) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        ProtectedAreasData worldData = ProtectedAreasData.get(serverLevel);
        if (worldData == null) {
            return;
        }

        Optional<ProtectedArea> areaOptional = worldData.getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        if (areaOptional.isEmpty()) {
            return;
        }

        ProtectedArea area = areaOptional.get();
        // Areas that block destruction or do not restore blocks keep the normal drop behaviour.
        if (!area.canDestroyBlocks() || !area.canRestoreBlocks()) {
            return;
        }

        boolean minedBlockDrops = AbilityProtectionAreaPropsData.get(serverLevel).isMinedBlockDropsEnabled(area.getLabel());
        // The cancel comes before the property check, so with mined-block drops off nothing drops
        // at all in such an area.
        callback.cancel();
        if(minedBlockDrops) {
        if (!PlayerMinedBlockTracker.isMinedByPlayer(serverLevel, pos)) {
            return;
        }

        // Skips the drop when the game rule read here is off or while the level is restoring block
        // snapshots, so a restore produces no items.
        if (!serverLevel.m_46469_().m_46207_(GameRules.f_46136_) || serverLevel.restoringBlockSnapshots) {
            return;
        }

        solsmmnmaddon$spawnVanillaDrop(serverLevel, pos, stack);
        }
    }

    private static void solsmmnmaddon$spawnVanillaDrop(ServerLevel serverLevel, BlockPos pos, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }

        // The item is placed at the block center with random jitter of up to ±0.25 per axis, and y
        // is lowered by half the height of EntityType.f_20461_; e.g. block y 64 gives a y between
        // 64.25 and 64.75 minus that half height.
        double halfHeight = EntityType.f_20461_.m_20679_() / 2.0D;
        double x = (double)pos.m_123341_() + 0.5D + Mth.m_216263_(serverLevel.f_46441_, -0.25D, 0.25D);
        double y = (double)pos.m_123342_() + 0.5D + Mth.m_216263_(serverLevel.f_46441_, -0.25D, 0.25D) - halfHeight;
        double z = (double)pos.m_123343_() + 0.5D + Mth.m_216263_(serverLevel.f_46441_, -0.25D, 0.25D);
        ItemEntity item = new ItemEntity(serverLevel, x, y, z, stack);
        item.m_32060_();
        // The persistent-data flag marks the item as a player-mined drop spawned here, so other
        // code can tell it apart.
        item.getPersistentData().m_128379_("solsmmnmaddon.playerMinedDrop", true);
        serverLevel.m_7967_(item);
    }
}

/*
 * Extra methods on BlockSnapshot objects, reached by casting, that let AbilityContainerRestoration
 * store and read the block entity payload captured before an ability changed the block.
 */
package com.pelnera.mmnmaddon.protection;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public interface AbilityRestorationSnapshot {
    void solsmmnmaddon$setAbilityBlockEntityPayload(BlockState state, String blockEntityId, CompoundTag payload);
    void solsmmnmaddon$setPersistentReplacement(BlockState state, CompoundTag payload);
    boolean solsmmnmaddon$hasAbilityBlockEntityPayload();
    CompoundTag solsmmnmaddon$getAbilityBlockEntityPayload();
}

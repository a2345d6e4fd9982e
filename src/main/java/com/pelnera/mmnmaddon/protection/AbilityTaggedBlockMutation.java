/*
 * Contract for a block change that carries the id of the ability causing it, its position and
 * target state, runs against a ServerLevel and has an after-place callback.
 */
package com.pelnera.mmnmaddon.protection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public interface AbilityTaggedBlockMutation {
    boolean solsmmnmaddon$execute(ServerLevel level);
    String solsmmnmaddon$getAbilityId();
    void solsmmnmaddon$setAbilityId(String abilityId);
    BlockPos solsmmnmaddon$getPos();
    BlockState solsmmnmaddon$getState();
    void solsmmnmaddon$runAfterPlace(BlockPos pos, BlockState oldState, BlockState newState);
}

/*
 * Writes a saved tag payload into the block entity at a position and, on server levels, queues a
 * second pass for a later tick. restore sets the payload's x, y and z from the target position and
 * checks the entity type against the payload's "id". It then loads the data, marks and syncs the
 * block, and records a PendingRestore in PENDING. onLevelTick handles due entries at the end of
 * each server level tick. It drops an entry whose block or entity type changed, reloads the
 * payload only when the entity object differs from the one loaded first, and resyncs.
 */
package com.pelnera.mmnmaddon.protection;

import com.pelnera.mmnmaddon.SolsMmnmAddon;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = SolsMmnmAddon.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlockEntityRestoreHelper {
    /**
     * Keyed weakly by level, so a level that is no longer referenced elsewhere drops its pending
     * entries. Inner maps are keyed by pos.m_121878_(), so a second restore with the same key
     * replaces the first pending one.
     */
    private static final Map<ServerLevel, Map<Long, PendingRestore>> PENDING = new WeakHashMap<>();

    private BlockEntityRestoreHelper() {
    }

    public static boolean restore(
            Level level,
            BlockPos pos,
            BlockState restoredState,
            BlockState previousState,
            CompoundTag payload) {
        // previousState is not checked here and is passed on to markAndSynchronize unchanged.
        if (level == null || pos == null || restoredState == null || payload == null) {
            return false;
        }

        CompoundTag restoredTag = payload.m_6426_();
        // The target position overrides whatever coordinates the saved payload carried.
        restoredTag.m_128405_("x", pos.m_123341_());
        restoredTag.m_128405_("y", pos.m_123342_());
        restoredTag.m_128405_("z", pos.m_123343_());

        BlockEntity restored = level.m_7702_(pos);
        // On a missing entity or a type mismatch nothing is loaded and nothing is queued.
        if (restored == null || !matchesPayloadType(restored, restoredTag)) {
            return false;
        }

        restored.m_142466_(restoredTag.m_6426_());
        markAndSynchronize(level, pos, restoredState, previousState, restored);
        if (level instanceof ServerLevel serverLevel) {
            PENDING.computeIfAbsent(serverLevel, ignored -> new HashMap<>()).put(
                    pos.m_121878_(),
                    new PendingRestore(
                            pos.m_7949_(),
                            restoredState,
                            restoredTag,
                            new WeakReference<>(restored),
                            serverLevel.m_46467_() + 1L));
        }
        // Also returns true on non-server levels, where no second pass is queued.
        return true;
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase of server levels is handled, so each due entry is processed once per
        // tick at most.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }

        Map<Long, PendingRestore> restores = PENDING.get(level);
        if (restores == null || restores.isEmpty()) {
            return;
        }

        Iterator<PendingRestore> iterator = restores.values().iterator();
        while (iterator.hasNext()) {
            PendingRestore pending = iterator.next();
            // Entries not yet due stay in the map for a later tick.
            if (level.m_46467_() < pending.dueTick()) {
                continue;
            }
            BlockState currentState = level.m_8055_(pending.pos());
            // A different m_60734_ value means the block was replaced since the restore, so the
            // entry is dropped without writing anything.
            if (currentState.m_60734_() != pending.state().m_60734_()) {
                iterator.remove();
                continue;
            }
            BlockEntity current = level.m_7702_(pending.pos());
            if (current == null || !matchesPayloadType(current, pending.payload())) {
                iterator.remove();
                continue;
            }

            // Reference comparison with the weakly held instance: the same surviving object keeps
            // its data, while a replaced or collected one (get() returns null) gets the payload
            // loaded again.
            if (current != pending.hydratedInstance().get()) {
                current.m_142466_(pending.payload().m_6426_());
            }
            // The same state is passed as old and new, so the update reports no state change.
            markAndSynchronize(level, pending.pos(), currentState, currentState, current);
            iterator.remove();
        }

        if (restores.isEmpty()) {
            // Removes the empty inner map so the level key does not linger.
            PENDING.remove(level);
        }
    }

    /**
     * A payload with no "id" accepts any entity. Otherwise the id must equal the string of the
     * registry key for the entity's type, and a null key becomes "null".
     */
    private static boolean matchesPayloadType(BlockEntity blockEntity, CompoundTag payload) {
        if (!payload.m_128441_("id")) {
            return true;
        }
        return payload.m_128461_("id").equals(String.valueOf(
                BuiltInRegistries.f_257049_.m_7981_(blockEntity.m_58903_())));
    }

    private static void markAndSynchronize(
            Level level,
            BlockPos pos,
            BlockState state,
            BlockState previousState,
            BlockEntity blockEntity) {
        blockEntity.m_6596_();
        blockEntity.requestModelDataUpdate();
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_151543_(pos);
            serverLevel.m_6550_(pos, previousState, state);
            serverLevel.m_7260_(pos, previousState, state, 3);
            serverLevel.m_7726_().m_8450_(pos);
        }
    }

    private record PendingRestore(
            BlockPos pos,
            BlockState state,
            CompoundTag payload,
            WeakReference<BlockEntity> hydratedInstance,
            long dueTick) {
        private PendingRestore {
            // The payload is replaced by payload.m_6426_() before assignment; a null payload
            // throws here.
            payload = payload.m_6426_();
        }
    }
}

/*
 * Keeps explosions from breaking blocks or hurting entities that protected areas or ability rules
 * shield, and tags entities spawned while an ability is running. When an entity joins a world, it
 * is registered with the ability id that AbilityProtectionRuntime reports as current, so a later
 * explosion can be traced back to that ability. On detonation, the event's affected-block list is
 * pruned in place: restore-locked positions are removed, and so are blocks in areas that forbid
 * destruction or that the ability's no-grief rule covers. Surviving blocks in restoring areas are
 * queued for restoration. The affected-entity list is then pruned using the same area data.
 */
package com.pelnera.mmnmaddon.handler;

import com.pelnera.mmnmaddon.protection.AbilityContainerRestoration;
import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;
import com.pelnera.mmnmaddon.snapshot.ProtectedSiteSnapshotManager;

import java.util.Iterator;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.world.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

public final class AbilityNoGriefHandler {
    private AbilityNoGriefHandler() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinWorld(EntityJoinWorldEvent event) {
        if (event.getWorld().field_72995_K) {
            return;
        }

        // An empty id means no ability is in progress, so nothing is registered.
        String abilityId = AbilityProtectionRuntime.currentAbilityId();
        if (!abilityId.isEmpty()) {
            AbilityProtectionRuntime.registerEntity(event.getEntity(), abilityId);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        World world = event.getWorld();
        if (world.field_72995_K) {
            return;
        }

        // Unlike currentAbilityId, this id is treated as possibly null, so each use below checks
        // both null and empty.
        String abilityId = AbilityProtectionRuntime.abilityIdForExplosion(event.getExplosion());
        ServerWorld level = (ServerWorld) world;
        ProtectedAreasData areas = ProtectedAreasData.get(level);
        // Removing through the iterator edits the event's own list, and that list decides which
        // blocks the explosion breaks.
        Iterator<BlockPos> affected = event.getAffectedBlocks().iterator();

        while (affected.hasNext()) {
            BlockPos pos = affected.next();
            // Restore-locked positions are dropped before any area lookup, so they are shielded
            // even outside protected areas.
            if (ProtectedSiteSnapshotManager.get(level.func_73046_m()).isRestoreLocked(level, pos)) {
                affected.remove();
                continue;
            }

            ProtectedArea area = areas.getProtectedArea(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
            // Blocks outside every protected area stay in the list untouched.
            if (area == null) {
                continue;
            }

            boolean noGrief = abilityId != null && !abilityId.isEmpty()
                    && AbilityProtectionRuntime.shouldNoGrief(level, pos, abilityId);
            // Removal comes before restoration, so a block shielded by the area or the no-grief
            // rule is never queued.
            if (!area.canDestroyBlocks() || noGrief) {
                affected.remove();
                continue;
            }

            // Blocks that reach this point stay in the list, so a queued position is one the
            // explosion will actually break.
            if (area.canRestoreBlocks() && !level.func_180495_p(pos).func_196958_f()) {
                area.queueForRestoration(level, pos);
                // Containers are captured only for explosions tied to an ability.
                if (abilityId != null && !abilityId.isEmpty()) {
                    AbilityContainerRestoration.captureQueued(level, area, pos);
                }
            }
        }

        applyEntityProtectionRules(areas, event.getAffectedEntities());
    }

    /**
     * Removes each entity whose block position lies in an area that forbids hurting its kind.
     * Players follow canHurtPlayers and every other entity follows canHurtEntities. Entities
     * outside any area are kept.
     */
    private static void applyEntityProtectionRules(ProtectedAreasData areas, List<Entity> affectedEntities) {
        Iterator<Entity> affected = affectedEntities.iterator();
        while (affected.hasNext()) {
            Entity entity = affected.next();
            BlockPos pos = entity.func_233580_cy_();
            ProtectedArea area = areas.getProtectedArea(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
            if (area == null) {
                continue;
            }

            boolean protectedFromExplosion = entity instanceof PlayerEntity
                    ? !area.canHurtPlayers()
                    : !area.canHurtEntities();
            if (protectedFromExplosion) {
                affected.remove();
            }
        }
    }
}

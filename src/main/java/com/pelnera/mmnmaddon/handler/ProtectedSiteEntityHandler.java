/*
 * Enforces per-area mob rules inside protected areas and runs each area's timed spawn rules.
 * Attacks and target changes are stopped when any party stands in an area that forbids hurting
 * entities, and mobs whose type an area disallows are refused when they join. Mobs spawned by a
 * rule get persistent-data tags for site, entity id and expiry tick. The static reservation map
 * remembers their UUIDs, so mobs in unloaded chunks still count against a rule's cap. The level
 * tick drives the periodic work: target clearing, re-registration and expiry every 20 ticks, and
 * spawn attempts every 10 ticks.
 */
package com.pelnera.mmnmaddon.handler;

import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaShape;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

/**
 * Holds only static state and static handlers; the private constructor prevents instances.
 */
public final class ProtectedSiteEntityHandler {
    private static final Random RANDOM = new Random();
    /**
     * The next four keys are written into a spawned mob's persistent data by spawnPack and read
     * back by every managed-mob check.
     */
    private static final String MANAGED_KEY = "solsmmnmaddonManagedSpawn";
    private static final String MANAGED_SITE_KEY = "solsmmnmaddonManagedSite";
    private static final String MANAGED_ENTITY_KEY = "solsmmnmaddonManagedEntity";
    private static final String EXPIRE_TICK_KEY = "solsmmnmaddonManagedExpireTick";
    /**
     * 20 * 60 * 60 = 72000 ticks, one hour at 20 ticks per second; a reservation not refreshed
     * within this window is pruned.
     */
    private static final long MANAGED_RESERVATION_TICKS = 20L * 60L * 60L;
    private static final double DESPAWN_PLAYER_GUARD_DISTANCE = 48.0D;
    /**
     * 48 * 48 = 2304, compared against squared player distances so no square root is taken.
     */
    private static final double DESPAWN_PLAYER_GUARD_DISTANCE_SQ =
            DESPAWN_PLAYER_GUARD_DISTANCE * DESPAWN_PLAYER_GUARD_DISTANCE;
    /**
     * Horizontal distance in blocks from the area's bounds within which a player counts as an
     * anchor for spawning.
     */
    private static final int ACTIVE_PLAYER_MARGIN = 96;
    /**
     * Half-width of the square searched around the anchor's nearest point inside the area.
     */
    private static final int SPAWN_RADIUS = 48;
    private static final int SPAWN_VERTICAL_RADIUS = 24;
    /**
     * 96 * 96 = 9216; managed mobs within this squared distance of a player count toward that
     * player's load when choosing an anchor.
     */
    private static final double NEARBY_MANAGED_RADIUS_SQ = 96.0D * 96.0D;
    /**
     * Outer key is built by managedReservationKey (level, site, entity id); inner map goes from
     * mob UUID to the last game tick the mob was seen loaded.
     */
    private static final Map<String, Map<UUID, Long>> MANAGED_RESERVATIONS = new HashMap<>();
    /**
     * Cached after the first successful lookup and reused for every later sea king reset.
     */
    private static Field seaKingNoAggroTicksField;

    private ProtectedSiteEntityHandler() {
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingAttack(LivingAttackEvent event) {
        Entity source = event.getSource().m_7639_();
        Entity directSource = event.getSource().m_7640_();
        // With neither a causing nor a direct entity there is nothing to test, so damage with no
        // entity source is never cancelled here.
        if (source == null && directSource == null) {
            return;
        }
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // Cancels if the victim, the causing entity or the direct entity stands in a no-hurt area.
        // For example, an arrow shot from outside at a mob inside is still stopped because the
        // victim is inside.
        if (isEntityDamageDisabled(event.getEntity())
                || isEntityDamageDisabled(source)
                || isEntityDamageDisabled(directSource)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onTargetChange(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewTarget();
        LivingEntity attacker = event.getEntity();
        // A null new target means the mob is dropping its target, which is always allowed.
        if (target == null || attacker.m_9236_().m_5776_()) {
            return;
        }
        // Clearing the new target rather than cancelling leaves the mob with no target at all.
        if (isEntityDamageDisabled(attacker) || isEntityDamageDisabled(target)) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()
                || !(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Mob)) {
            return;
        }

        Entity entity = event.getEntity();
        Optional<ProtectedArea> area = areaAt(level, entity.m_20183_());
        // Entities outside every area are never blocked. Managed spawns pass through here too,
        // which is why spawnPack checks the same allow list first.
        if (area.isPresent() && !isEntityAllowed(level, area.get(), entity)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        Entity entity = event.getEntity();
        if (entity.m_9236_() instanceof ServerLevel level
                && entity.getPersistentData().m_128471_(MANAGED_KEY)) {
            // Frees the reservation at once on death, so the rule's cap opens without waiting for
            // pruning.
            untrackManagedEntity(level, entity);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Reservations kept for unloaded mobs belong to this server's worlds, not the next one.
        MANAGED_RESERVATIONS.clear();
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per tick, in the END phase, and only on server levels.
        if (event.phase != TickEvent.Phase.END
                || event.level.m_5776_()
                || !(event.level instanceof ServerLevel level)) {
            return;
        }

        long gameTime = level.m_46467_();
        // At 20 ticks per second this runs once a second, while spawn attempts below run twice a
        // second.
        if (gameTime % 20L == 0L) {
            clearInvalidTargets(level);
            refreshManagedSpawnProtections(level);
            cleanupExpiredManagedSpawns(level, gameTime);
        }
        if (gameTime % 10L == 0L) {
            runManagedSpawns(level, gameTime);
        }
    }

    private static void clearInvalidTargets(ServerLevel level) {
        // Repeats the target check each second, so a mob that was already targeting before it or
        // its target entered a no-hurt area still loses that target.
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Mob mob)) {
                continue;
            }
            LivingEntity target = mob.m_5448_();
            if (target != null && (isEntityDamageDisabled(mob) || isEntityDamageDisabled(target))) {
                mob.m_6710_(null);
            }
        }
    }

    private static void cleanupExpiredManagedSpawns(ServerLevel level, long gameTime) {
        for (Entity entity : level.m_8583_()) {
            if (!entity.getPersistentData().m_128471_(MANAGED_KEY)) {
                continue;
            }
            long expireTick = entity.getPersistentData().m_128454_(EXPIRE_TICK_KEY);
            // An expiry of 0 is what spawnPack writes for rules without despawn ticks, so those
            // mobs never expire here. Example: spawned at tick 1000 with 6000 despawn ticks, the
            // mob expires at 7000 and is removed on the first check at or after it.
            if (expireTick <= 0L || gameTime < expireTick) {
                continue;
            }
            // An expired mob stays until it has no target and no qualifying player is near, and it
            // is retried every second.
            if (!canCleanupManagedSpawn(level, entity)) {
                continue;
            }
            // Untracking before discarding frees the rule's reserved slot in the same pass.
            untrackManagedEntity(level, entity);
            entity.m_146870_();
        }
    }

    /**
     * Re-registers every loaded managed mob with the current tick, keeping its reservation younger
     * than the one-hour window while it stays loaded.
     */
    private static void refreshManagedSpawnProtections(ServerLevel level) {
        AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(level);
        for (Entity entity : level.m_8583_()) {
            if (!entity.getPersistentData().m_128471_(MANAGED_KEY) || !(entity instanceof Mob mob)) {
                continue;
            }
            String site = entity.getPersistentData().m_128461_(MANAGED_SITE_KEY);
            String entityId = entity.getPersistentData().m_128461_(MANAGED_ENTITY_KEY);
            trackManagedEntity(level, site, entityId, entity.m_20148_(), level.m_46467_());
            // The rule is looked up fresh each second, so a rule edited to keep mobs takes effect
            // on mobs already spawned. A deleted rule yields null and no protection.
            AbilityProtectionAreaPropsData.SpawnRule rule = props.getSpawnRules(site).get(entityId);
            if (keepsMobs(rule)) {
                protectManagedMob(mob);
            }
        }
    }

    // Whether the rule's mobs are protected from despawning (persistent, or removed by the rule's own expiry).
    private static boolean keepsMobs(AbilityProtectionAreaPropsData.SpawnRule rule) {
        return rule != null && (rule.isPersistent() || rule.getDespawnTicks() > 0);
    }

    /**
     * Applied both at spawn and once per second by refreshManagedSpawnProtections, so the sea king
     * timer is reset repeatedly.
     */
    private static void protectManagedMob(Mob mob) {
        mob.m_21530_();
        resetCartAddonSeaKingNoAggroTimer(mob);
    }

    private static void resetCartAddonSeaKingNoAggroTimer(Entity entity) {
        // The class is matched by its exact name, so that mod needs no compile-time presence and
        // other entities return immediately.
        if (!entity.getClass().getName().equals("net.mrmagicalcart.cartaddon.entities.mobs.animals.SeaKingEntity")) {
            return;
        }
        try {
            if (seaKingNoAggroTicksField == null) {
                seaKingNoAggroTicksField = entity.getClass().getDeclaredField("noAggroTicks");
                seaKingNoAggroTicksField.setAccessible(true);
            }
            seaKingNoAggroTicksField.setInt(entity, 0);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static boolean canCleanupManagedSpawn(ServerLevel level, Entity entity) {
        // A mob with a current target is not removed mid-fight.
        if (entity instanceof Mob mob && mob.m_5448_() != null) {
            return false;
        }
        for (Player player : level.m_6907_()) {
            // Any player failing m_5833_ within 48 blocks blocks removal; for example, a player at
            // 40 blocks gives 1600 <= 2304, so the mob stays.
            if (!player.m_5833_() && player.m_20280_(entity) <= DESPAWN_PLAYER_GUARD_DISTANCE_SQ) {
                return false;
            }
        }
        return true;
    }

    private static void runManagedSpawns(ServerLevel level, long gameTime) {
        ProtectedAreasData worldData = ProtectedAreasData.get(level);
        AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(level);
        for (ProtectedArea area : props.getOrderedAreas(worldData)) {
            for (Map.Entry<String, AbilityProtectionAreaPropsData.SpawnRule> entry : props.getSpawnRules(area.getLabel()).entrySet()) {
                AbilityProtectionAreaPropsData.SpawnRule rule = entry.getValue();
                if (!rule.isEnabled() || gameTime < rule.getNextAttemptTick()) {
                    continue;
                }
                // With no anchor the rule's next attempt tick is not advanced, so it is retried on
                // the next 10-tick pass as soon as a player comes near.
                List<Player> anchors = activePlayerAnchors(level, area);
                if (anchors.isEmpty()) {
                    continue;
                }
                // Scheduling happens before the chance roll, so a failed roll still uses up the
                // whole interval. markChanged records the new tick in the saved props.
                rule.setNextAttemptTick(gameTime + rule.getIntervalTicks());
                props.markChanged();
                // nextInt(100) gives 0 to 99, so a 30 percent chance succeeds on 0 to 29; 100 or
                // more always succeeds and 0 or less never does.
                if (rule.getChancePercent() <= 0 || RANDOM.nextInt(100) >= rule.getChancePercent()) {
                    continue;
                }

                // Includes reserved unloaded mobs, so the cap holds even when part of the
                // population is out of loaded chunks.
                int currentCount = countEntities(level, area, entry.getKey());
                if (!props.isEntityAllowed(area.getLabel(), entry.getKey()) || currentCount >= rule.getCap()) {
                    continue;
                }

                // Attempt order follows getOrderedAreas and then each area's rule map.
                spawnPack(level, area, entry.getKey(), rule, anchors, currentCount);
            }
        }
    }

    private static void spawnPack(
            ServerLevel level,
            ProtectedArea area,
            String entityId,
            AbilityProtectionAreaPropsData.SpawnRule rule,
            List<Player> anchors,
            int currentCount
    ) {
        // An entity id that is not registered silently skips the pack.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(entityId));
        if (type == null) {
            return;
        }

        int remaining = Math.max(0, rule.getCap() - currentCount);
        // Example: minPack 2 and maxPack 4 give 2 + nextInt(3), that is 2 to 4; with cap 5 and 4
        // present, the pack is cut to 1. If maxPack is below minPack, nextInt(1) is 0 and the pack
        // is minPack.
        int count = Math.min(remaining, rule.getMinPack() + RANDOM.nextInt(Math.max(1, rule.getMaxPack() - rule.getMinPack() + 1)));
        for (int i = 0; i < count; i++) {
            // Each member picks its anchor again, so one pack can be spread across several
            // players.
            Player anchor = selectSpawnAnchor(level, area, entityId, anchors);
            if (anchor == null) {
                return;
            }
            BlockPos pos = findSpawnPos(level, area, rule.getPlacement(), anchor.m_20183_());
            // A failed position skips only this member; the loop goes on with the rest.
            if (pos == null) {
                continue;
            }
            Entity entity = type.m_20615_(level);
            if (!(entity instanceof Mob mob)) {
                continue;
            }
            // Centres the mob on the block and gives it a random yaw.
            entity.m_7678_(
                    pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                    RANDOM.nextFloat() * 360.0F, 0.0F
            );
            DifficultyInstance difficulty = level.m_6436_(pos);
            mob.m_6518_(level, difficulty, MobSpawnType.NATURAL, null, null);
            // Only a mob passing level.m_45786_ is tagged and added.
            if (level.m_45786_(mob)) {
                if (keepsMobs(rule)) {
                    protectManagedMob(mob);
                }
                // Tags are written before m_7967_ adds the mob, so the join handler and every
                // later pass already see it as managed.
                mob.getPersistentData().m_128379_(MANAGED_KEY, true);
                mob.getPersistentData().m_128359_(MANAGED_SITE_KEY, area.getLabel());
                mob.getPersistentData().m_128359_(MANAGED_ENTITY_KEY, entityId);
                // The expiry tick is absolute; a rule without despawn ticks stores 0, meaning no
                // expiry.
                mob.getPersistentData().m_128356_(EXPIRE_TICK_KEY, rule.getDespawnTicks() > 0 ? level.m_46467_() + rule.getDespawnTicks() : 0L);
                // A mob is reserved only if m_7967_ reports it was added, so rejected joins take
                // no cap slot.
                if (level.m_7967_(mob)) {
                    trackManagedEntity(level, area.getLabel(), entityId, mob.m_20148_(), level.m_46467_());
                }
            }
        }
    }

    private static BlockPos findSpawnPos(ServerLevel level, ProtectedArea area, String placement, BlockPos anchor) {
        int[] bounds = horizontalBounds(area);
        // Clamps the anchor to the nearest column inside the bounds. Example: bounds x 0 to 100
        // and anchor x 150 give nearestX 100 and a search range of 52 to 100.
        int nearestX = Math.max(bounds[0], Math.min(bounds[1], anchor.m_123341_()));
        int nearestZ = Math.max(bounds[2], Math.min(bounds[3], anchor.m_123343_()));
        int minSearchX = Math.max(bounds[0], nearestX - SPAWN_RADIUS);
        int maxSearchX = Math.min(bounds[1], nearestX + SPAWN_RADIUS);
        int minSearchZ = Math.max(bounds[2], nearestZ - SPAWN_RADIUS);
        int maxSearchZ = Math.min(bounds[3], nearestZ + SPAWN_RADIUS);
        // Gives up after 24 random columns and returns null.
        for (int tries = 0; tries < 24; tries++) {
            int x = minSearchX + RANDOM.nextInt(maxSearchX - minSearchX + 1);
            int z = minSearchZ + RANDOM.nextInt(maxSearchZ - minSearchZ + 1);
            BlockPos loadedCheck = new BlockPos(x, anchor.m_123342_(), z);
            if (!level.m_46805_(loadedCheck)) {
                continue;
            }
            BlockPos pos;
            if ("water".equals(placement)) {
                // A water result is returned as is, since findWaterSpawnPos already checks the
                // area and the fluid.
                pos = findWaterSpawnPos(level, area, x, z, anchor.m_123342_());
                if (pos != null) {
                    return pos;
                }
                continue;
            } else if ("air".equals(placement)) {
                // Picks a height within 24 blocks above or below the anchor, then clamps it to
                // stay strictly inside the level's height limits.
                int y = anchor.m_123342_() + RANDOM.nextInt(SPAWN_VERTICAL_RADIUS * 2 + 1) - SPAWN_VERTICAL_RADIUS;
                y = Math.max(level.m_141937_() + 1, Math.min(level.m_151558_() - 2, y));
                pos = new BlockPos(x, y, z);
            } else {
                // Any other placement, including null, uses the top of the
                // MOTION_BLOCKING_NO_LEAVES heightmap for that column.
                pos = level.m_5452_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        new BlockPos(x, 0, z)
                );
            }
            if (!level.m_46805_(pos)) {
                continue;
            }

            // The bounds square can include columns outside the area or inside another area, so
            // the exact area at the position must carry the same label.
            Optional<ProtectedArea> current = areaAt(level, pos);
            if (current.isEmpty() || !current.get().getLabel().equals(area.getLabel())) {
                continue;
            }
            if ("air".equals(placement) && level.m_46859_(pos)) {
                return pos;
            }
            // Ground placement needs the position to pass m_46859_ while the block below does not.
            if (level.m_46859_(pos) && !level.m_46859_(pos.m_7495_())) {
                return pos;
            }
        }
        return null;
    }

    private static BlockPos findWaterSpawnPos(ServerLevel level, ProtectedArea area, int x, int z, int anchorY) {
        // Starts at the higher of m_5736_() + 8 and 16 above the anchor, clamped into the level's
        // height range.
        int startY = Math.max(level.m_5736_() + 8, anchorY + 16);
        startY = Math.min(level.m_151558_() - 2, Math.max(level.m_141937_() + 1, startY));
        // Scans downward, so the topmost matching block in the column is returned.
        for (int y = startY; y > level.m_141937_(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            // An unloaded block ends the whole column, not just this height.
            if (!level.m_46805_(pos)) {
                return null;
            }
            Optional<ProtectedArea> current = areaAt(level, pos);
            if (current.isEmpty() || !current.get().getLabel().equals(area.getLabel())) {
                continue;
            }
            // Any block whose fluid carries the FluidTags.f_13131_ tag qualifies, whatever block
            // the column has above it.
            if (level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
                return pos;
            }
        }
        return null;
    }

    private static List<Player> activePlayerAnchors(ServerLevel level, ProtectedArea area) {
        List<Player> players = new ArrayList<>();
        for (Player player : level.m_6907_()) {
            // Distance is horizontal only, so a player's height never matters; a player inside the
            // bounds has distance 0.
            if (!player.m_5833_() && isNearArea(area, player.m_20183_(), ACTIVE_PLAYER_MARGIN)) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Prefers the anchor with the fewest managed mobs of this site and type within 96 blocks. Ties
     * are settled by a coin flip per later player, which is not a uniform pick. Returns null only
     * for an empty list.
     */
    private static Player selectSpawnAnchor(ServerLevel level, ProtectedArea area, String entityId, List<Player> anchors) {
        Player selected = null;
        int selectedCount = Integer.MAX_VALUE;
        for (Player player : anchors) {
            int count = countNearbyManagedEntities(level, area, entityId, player);
            if (selected == null
                    || count < selectedCount
                    || count == selectedCount && RANDOM.nextBoolean()) {
                selected = player;
                selectedCount = count;
            }
        }
        return selected;
    }

    private static int countNearbyManagedEntities(ServerLevel level, ProtectedArea area, String entityId, Player player) {
        int count = 0;
        for (Entity entity : level.m_8583_()) {
            if (isManagedForArea(entity, area, entityId) && entity.m_20280_(player) <= NEARBY_MANAGED_RADIUS_SQ) {
                count++;
            }
        }
        return count;
    }

    private static boolean isNearArea(ProtectedArea area, BlockPos pos, int margin) {
        return horizontalDistanceToAreaSqr(area, pos) <= (double) margin * (double) margin;
    }

    private static double horizontalDistanceToAreaSqr(ProtectedArea area, BlockPos pos) {
        int[] bounds = horizontalBounds(area);
        int minX = bounds[0];
        int maxX = bounds[1];
        int minZ = bounds[2];
        int maxZ = bounds[3];
        // Distance to the nearest edge on each axis, 0 when inside. Example: bounds x 0 to 100 and
        // z 0 to 100 with position (130, 50) give dx 30 and dz 0, so 900, which is within the 9216
        // margin.
        int dx = pos.m_123341_() < minX ? minX - pos.m_123341_() : Math.max(0, pos.m_123341_() - maxX);
        int dz = pos.m_123343_() < minZ ? minZ - pos.m_123343_() : Math.max(0, pos.m_123343_() - maxZ);
        return (double) dx * (double) dx + (double) dz * (double) dz;
    }

    /**
     * The returned array order, minX, maxX, minZ, maxZ, is relied on by every caller.
     */
    private static int[] horizontalBounds(ProtectedArea area) {
        int minX;
        int maxX;
        int minZ;
        int maxZ;
        if (AbilityProtectionAreaShape.hasCuboidBounds(area)
                && area instanceof AbilityProtectionAreaShape shape) {
            minX = shape.solsMmnmAddon$getMinX();
            maxX = shape.solsMmnmAddon$getMaxX();
            minZ = shape.solsMmnmAddon$getMinZ();
            maxZ = shape.solsMmnmAddon$getMaxZ();
        } else {
            BlockPos center = area.getCenter();
            // Non-cuboid areas use a square of half-width size around the centre; a negative size
            // collapses to the centre column.
            int size = Math.max(0, area.getSize());
            minX = center.m_123341_() - size;
            maxX = center.m_123341_() + size;
            minZ = center.m_123343_() - size;
            maxZ = center.m_123343_() + size;
        }
        return new int[]{minX, maxX, minZ, maxZ};
    }

    /**
     * Counts loaded entities of the type that are either tagged for this area or simply standing
     * in it, so wild mobs also fill the cap. It then adds reservations not yet seen. Example: 3
     * loaded and 5 reserved, 3 of them the same UUIDs, give 3 + 2 = 5.
     */
    private static int countEntities(ServerLevel level, ProtectedArea area, String entityId) {
        int count = 0;
        Set<UUID> counted = new HashSet<>();
        for (Entity entity : level.m_8583_()) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            if (id != null && entityId.equals(id.toString())
                    && (isManagedForArea(entity, area, entityId) || isInArea(level, area, entity))) {
                counted.add(entity.m_20148_());
                count++;
            }
        }
        count += countReservedManagedEntities(level, area.getLabel(), entityId, counted, level.m_46467_());
        return count;
    }

    private static boolean isManagedForArea(Entity entity, ProtectedArea area, String entityId) {
        CompoundTag tag = entity.getPersistentData();
        // Site and entity id must both match, so a mob tagged for another rule in the same area is
        // not counted.
        return tag.m_128471_(MANAGED_KEY)
                && area.getLabel().equals(tag.m_128461_(MANAGED_SITE_KEY))
                && entityId.equals(tag.m_128461_(MANAGED_ENTITY_KEY));
    }

    private static void trackManagedEntity(ServerLevel level, String site, String entityId, UUID uuid, long gameTime) {
        // Mobs with an empty site or entity id are never reserved.
        if (site == null || site.isEmpty() || entityId == null || entityId.isEmpty()) {
            return;
        }
        // put overwrites, so the stored tick is the last time the mob was seen loaded.
        MANAGED_RESERVATIONS.computeIfAbsent(managedReservationKey(level, site, entityId), key -> new HashMap<>())
                .put(uuid, gameTime);
    }

    private static void untrackManagedEntity(ServerLevel level, Entity entity) {
        String site = entity.getPersistentData().m_128461_(MANAGED_SITE_KEY);
        String entityId = entity.getPersistentData().m_128461_(MANAGED_ENTITY_KEY);
        // Empty inner maps are left in place once their last UUID is removed.
        Map<UUID, Long> reservations = MANAGED_RESERVATIONS.get(managedReservationKey(level, site, entityId));
        if (reservations != null) {
            reservations.remove(entity.m_20148_());
        }
    }

    private static int countReservedManagedEntities(
            ServerLevel level,
            String site,
            String entityId,
            Set<UUID> counted,
            long gameTime
    ) {
        Map<UUID, Long> reservations = MANAGED_RESERVATIONS.get(managedReservationKey(level, site, entityId));
        if (reservations == null) {
            return 0;
        }

        int count = 0;
        // Looked up once per call, so every entry in this pass uses the same rule setting.
        boolean kept = keepsMobs(AbilityProtectionAreaPropsData.get(level).getSpawnRules(site).get(entityId));
        Iterator<Map.Entry<UUID, Long>> iterator = reservations.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            // Drops entries older than the reservation window or, unless the rule keeps its mobs
            // (they may sit in unloaded chunks), whose UUID m_8791_ no longer resolves, pruning
            // while counting.
            if (gameTime - entry.getValue() > MANAGED_RESERVATION_TICKS || !kept && level.m_8791_(entry.getKey()) == null) {
                iterator.remove();
                continue;
            }
            // UUIDs already counted as loaded entities are skipped to avoid counting them twice.
            if (!counted.contains(entry.getKey())) {
                count++;
            }
        }
        return count;
    }

    private static String managedReservationKey(ServerLevel level, String site, String entityId) {
        // Joins the level's m_46472_().m_135782_() value, the site and the entity id with '|'; one
        // key holds the reservations of one rule.
        return level.m_46472_().m_135782_() + "|" + site + "|" + entityId;
    }

    private static boolean isEntityAllowed(ServerLevel level, ProtectedArea area, Entity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Types missing from the registry are always allowed.
        return id == null || AbilityProtectionAreaPropsData.get(level).isEntityAllowed(area.getLabel(), id.toString());
    }

    private static boolean isEntityDamageDisabled(Entity entity) {
        // Null entities and entities not in a server level never disable damage.
        if (entity == null || !(entity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        Optional<ProtectedArea> area = areaAt(level, entity.m_20183_());
        return area.isPresent() && !area.get().canHurtEntities();
    }

    private static boolean isInArea(ServerLevel level, ProtectedArea area, Entity entity) {
        Optional<ProtectedArea> current = areaAt(level, entity.m_20183_());
        // Matching is by label, so an entity counts as in the area only when the area found at its
        // block position carries the same label.
        return current.isPresent() && current.get().getLabel().equals(area.getLabel());
    }

    private static Optional<ProtectedArea> areaAt(ServerLevel level, BlockPos pos) {
        // When areas overlap, which one is returned is decided by
        // ProtectedAreasData.getProtectedArea.
        return ProtectedAreasData.get(level).getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }
}

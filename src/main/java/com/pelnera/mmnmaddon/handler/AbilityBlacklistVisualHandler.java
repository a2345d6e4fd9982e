/*
 * Keeps each server player's client view of equipped abilities in step with the blacklist of the
 * protected area they are standing in. On the end phase of a server player tick, once in every ten
 * values of f_19797_, syncPlayer compares the current blacklist with the ids it last disabled for
 * that player. It then sends disable or enable packets only for what changed and stores the new
 * set in a per-player map, which logout clears.
 */
package com.pelnera.mmnmaddon.handler;

import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData;
import com.pelnera.mmnmaddon.protection.AbilityProtectionRuntime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.packets.server.ability.component.SDisableAbilityPacket;

public final class AbilityBlacklistVisualHandler {
    /**
     * Per player UUID, the ability ids this handler has disabled on that player's client; a player
     * with nothing disabled has no entry, so only non-empty sets are stored.
     */
    private static final HashMap<UUID, Set<String>> VISUALLY_DISABLED = new HashMap<>();

    private AbilityBlacklistVisualHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the end phase on the server side is handled; player instances that are not
        // ServerPlayer are skipped.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Limits the sync to values of f_19797_ that are multiples of 10 rather than running on
        // every tick.
        if (player.f_19797_ % 10 != 0) {
            return;
        }
        syncPlayer(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A rejoining player's new client shows nothing disabled, so the packets are sent again.
        VISUALLY_DISABLED.remove(event.getEntity().m_20148_());
    }

    private static void syncPlayer(ServerPlayer player) {
        Optional<IAbilityData> dataOpt = AbilityCapability.get(player);
        // Without ability data there is nothing to compare, and the stored set is left as it was.
        if (dataOpt.isEmpty()) {
            return;
        }

        Set<IAbility> equipped = dataOpt.get().getEquippedAbilities();
        Set<IAbility> shouldDisable = new HashSet<>();
        Set<IAbility> shouldEnable = new HashSet<>();
        Set<String> blockedIds = currentBlockedIds(player);
        // The default set is never put into the map; the map is only written at the end of this
        // method.
        Set<String> previous = VISUALLY_DISABLED.getOrDefault(player.m_20148_(), new HashSet<>());
        Set<String> next = new HashSet<>();

        for (IAbility ability : equipped) {
            String id = AbilityProtectionRuntime.abilityId(ability);
            // Abilities without an id are neither disabled nor re-enabled.
            if (id.isEmpty()) {
                continue;
            }
            if (blockedIds.contains(id)) {
                next.add(id);
                // The chat notice and the disable happen only on the sync where the id first
                // becomes blocked, not on every pass.
                if (!previous.contains(id)) {
                    shouldDisable.add(ability);
                    player.m_213846_(Component.m_237113_("Ability disabled in this protected site: ")
                            .m_130940_(ChatFormatting.RED)
                            .m_7220_(AbilityProtectionRuntime.abilityName(ability)));
                }
            } else if (previous.contains(id)) {
                // Example: previous {a}, blocked {b}, equipped a and b. Here a is re-enabled, b is
                // disabled with a message, and next becomes {b}.
                shouldEnable.add(ability);
            }
        }

        if (!shouldDisable.isEmpty()) {
            // Both packets pass -1 and differ only in the last flag, true to disable and false to
            // enable; each goes out at most once per sync and carries every changed ability.
            ModNetwork.sendTo(new SDisableAbilityPacket(player.m_19879_(), shouldDisable, -1, true), player);
        }
        if (!shouldEnable.isEmpty()) {
            ModNetwork.sendTo(new SDisableAbilityPacket(player.m_19879_(), shouldEnable, -1, false), player);
        }

        // Ids that were tracked but are no longer equipped are not carried into next, so they drop
        // out of tracking.
        if (next.isEmpty()) {
            VISUALLY_DISABLED.remove(player.m_20148_());
        } else {
            VISUALLY_DISABLED.put(player.m_20148_(), next);
        }
    }

    private static Set<String> currentBlockedIds(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Optional<ProtectedArea> area = ProtectedAreasData.get(level)
                .getProtectedArea(player.m_20183_().m_123341_(), player.m_20183_().m_123342_(), player.m_20183_().m_123343_());
        if (area.isEmpty()) {
            // Outside any protected area nothing is blocked, so every tracked ability that is
            // still equipped gets re-enabled.
            return new HashSet<>();
        }
        // The blacklist is looked up by the area's label, so areas with the same label share one
        // blacklist.
        return AbilityProtectionAreaPropsData.get(level).getBlacklistedAbilities(area.get().getLabel());
    }
}

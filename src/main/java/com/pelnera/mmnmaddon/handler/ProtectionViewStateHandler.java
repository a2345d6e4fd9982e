/*
 * Keeps a per-player view-protection flag in persistent data and copies it to the new player
 * object on clone. On login it sends an SViewProtectionPacket with true to players who pass
 * m_20310_(3) and have the flag on.
 */
package com.pelnera.mmnmaddon.handler;

import com.pelnera.mmnmaddon.SolsMmnmAddon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.packets.server.SViewProtectionPacket;

@Mod.EventBusSubscriber(modid = SolsMmnmAddon.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ProtectionViewStateHandler {
    private static final String VIEW_PROTECTION_ENABLED_KEY = "solsmmnmaddon.viewProtectionEnabled";

    private ProtectionViewStateHandler() {
    }

    public static void setViewProtectionEnabled(ServerPlayer player, boolean enabled) {
        player.getPersistentData().m_128379_(VIEW_PROTECTION_ENABLED_KEY, enabled);
    }

    public static boolean isViewProtectionEnabled(ServerPlayer player) {
        return player.getPersistentData().m_128471_(VIEW_PROTECTION_ENABLED_KEY);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncSavedView(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Copies the flag only when the original's data has the key, so without it the new
            // player's data is left as it is.
            if (event.getOriginal().getPersistentData().m_128441_(VIEW_PROTECTION_ENABLED_KEY)) {
                setViewProtectionEnabled(player, event.getOriginal().getPersistentData().m_128471_(VIEW_PROTECTION_ENABLED_KEY));
            }
        }
    }

    private static void syncSavedView(ServerPlayer player) {
        // Only the enabled state is ever sent. A player failing m_20310_(3) gets no packet even if
        // the flag is stored.
        if (player.m_20310_(3) && isViewProtectionEnabled(player)) {
            ModNetwork.sendTo(new SViewProtectionPacket(player.m_284548_(), true), player);
        }
    }
}

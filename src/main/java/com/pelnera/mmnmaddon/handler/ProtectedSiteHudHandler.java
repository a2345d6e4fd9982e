/*
 * Tracks, for each player, which protected areas they stand in, and sends that player HUD text,
 * enter and leave titles, music lists and weather values over the addon's network channel.
 * onPlayerTick drives this on the server END phase, only on every tenth value of f_19797_, and
 * calls syncTransition, then syncWeather, then syncNow. Two static maps keyed by player UUID hold
 * the last SiteState and the last WeatherMode, so transition, music and weather packets go out
 * only when something changed. onPlayerLogout removes both entries. SiteState and SiteMembership
 * are snapshots built on each tick and compared with the previous one to find the areas entered
 * and left.
 */
package com.pelnera.mmnmaddon.handler;

import com.pelnera.mmnmaddon.commands.ImprovedAbilityProtectionCommand;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData.TransitionMessage;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData.WeatherMode;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaShape;
import com.pelnera.mmnmaddon.network.SProtectedSiteHudPacket;
import com.pelnera.mmnmaddon.network.SProtectedSiteMusicPacket;
import com.pelnera.mmnmaddon.network.SProtectedSiteTransitionPacket;
import com.pelnera.mmnmaddon.network.SolsMmnmAddonNetwork;
import com.pelnera.mmnmaddon.snapshot.ProtectedSiteSnapshotManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

public class ProtectedSiteHudHandler {
    private static final String HUD_TEXT_ENABLED_KEY = "solsmmnmaddonHudTextEnabled";
    /**
     * Last SiteState per player UUID. With no entry there is no earlier state, so the next sync
     * treats every current membership as entered and always sends music.
     */
    private static final Map<UUID, SiteState> LAST_SITE_BY_PLAYER = new HashMap<>();
    /**
     * Last weather mode sent per player. It lets syncWeather stay silent while a player remains in
     * DEFAULT, yet still send the level's own weather once when the player moves from an
     * overridden area back to DEFAULT.
     */
    private static final Map<UUID, WeatherMode> LAST_WEATHER_MODE_BY_PLAYER = new HashMap<>();

    /**
     * The flag lives in the player's persistent data under HUD_TEXT_ENABLED_KEY, and syncNow reads
     * it on every sync.
     */
    public static void setHudTextEnabled(ServerPlayer player, boolean enabled) {
        player.getPersistentData().m_128379_(HUD_TEXT_ENABLED_KEY, enabled);
    }

    public static boolean isHudTextEnabled(ServerPlayer player) {
        return player.getPersistentData().m_128471_(HUD_TEXT_ENABLED_KEY);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of a ServerPlayer is handled, so each player is processed once per
        // tick and never on the client side.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        // Skips every tick where f_19797_ is not a multiple of 10, for example 1 to 9, so the
        // three sync steps run on 0, 10, 20 and so on.
        if (player.f_19797_ % 10 != 0) {
            return;
        }

        syncTransition(player);
        syncWeather(player);
        syncNow(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // With both map entries gone, a rejoining player has no earlier state, so their entry
        // titles, music and any weather override are sent again.
        LAST_SITE_BY_PLAYER.remove(event.getEntity().m_20148_());
        LAST_WEATHER_MODE_BY_PLAYER.remove(event.getEntity().m_20148_());
        ImprovedAbilityProtectionCommand.clearClientSoundSuggestions(event.getEntity().m_20148_());
    }

    /**
     * Sends exactly one HUD string. A player failing m_20310_(3) always gets the snapshot
     * manager's operation warning for their position. Other players get "" when the toggle is off
     * or they stand in no area; otherwise they get text like "Protected Site: #2: Spawn", where 2
     * is the 1-based index from getListIndex.
     */
    public static void syncNow(ServerPlayer player) {
        if (!player.m_20310_(3)) {
            sendHudText(player,
                    ProtectedSiteSnapshotManager.get(player.m_20194_()).operationWarningAt(player.m_284548_(), player.m_20183_()));
            return;
        }

        if (!isHudTextEnabled(player)) {
            sendHudText(player, "");
            return;
        }

        ServerLevel level = player.m_284548_();
        ProtectedAreasData worldData = ProtectedAreasData.get(level);
        Optional<ProtectedArea> currentArea = currentArea(player);
        if (currentArea.isEmpty()) {
            sendHudText(player, "");
            return;
        }

        ProtectedArea area = currentArea.get();
        int index = getListIndex(level, worldData, area);
        sendHudText(player, "Protected Site: #" + index + ": " + area.getLabel());
    }

    /**
     * Sends one transition packet directly, without touching LAST_SITE_BY_PLAYER, so membership
     * tracking is unaffected.
     */
    public static void previewTransition(ServerPlayer player, String action, String title, String subtitle) {
        sendTransition(player, action, title, subtitle);
    }

    /**
     * Re-sends weather to each player in level whose current area has the same label as area. The
     * label match is exact and case-sensitive, unlike SiteMembership keys, which lowercase the
     * label.
     */
    public static void syncWeatherNow(ServerLevel level, ProtectedArea area) {
        for (ServerPlayer player : level.m_6907_()) {
            Optional<ProtectedArea> current = currentArea(player);
            if (current.isPresent() && current.get().getLabel().equals(area.getLabel())) {
                syncWeather(player);
            }
        }
    }

    // Sends per-player weather overrides; the level's real weather is left unchanged.
    private static void syncWeather(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Optional<ProtectedArea> area = currentArea(player);
        // Outside any area the mode is DEFAULT.
        WeatherMode mode = area.isPresent()
                ? AbilityProtectionAreaPropsData.get(level).getWeatherMode(area.get().getLabel())
                : WeatherMode.DEFAULT;
        // put both stores the new mode and returns the old one, which is null on a player's first
        // sync.
        WeatherMode previous = LAST_WEATHER_MODE_BY_PLAYER.put(player.m_20148_(), mode);
        // Nothing is sent while the mode is DEFAULT now and was DEFAULT or unset before. DEFAULT
        // after an override falls through, so the level's own values are sent once.
        if (mode == WeatherMode.DEFAULT && (previous == null || previous == WeatherMode.DEFAULT)) {
            return;
        }

        // DEFAULT copies the level's state. NO_WEATHER gives no rain, and every other mode gives
        // rain. Thundering is true only for THUNDERSTORM.
        boolean raining = mode == WeatherMode.DEFAULT ? level.m_46471_() : mode != WeatherMode.NO_WEATHER;
        boolean thundering = mode == WeatherMode.DEFAULT ? level.m_46470_() : mode == WeatherMode.THUNDERSTORM;
        // The first packet's type is chosen by raining. The next two carry levels: in DEFAULT they
        // come from the level with 1.0F, otherwise they are forced. THUNDERSTORM sends 1.0F and
        // 1.0F, and NO_WEATHER sends 0.0F and 0.0F.
        player.f_8906_.m_9829_(new ClientboundGameEventPacket(
                raining ? ClientboundGameEventPacket.f_132154_ : ClientboundGameEventPacket.f_132155_, 0.0F));
        player.f_8906_.m_9829_(new ClientboundGameEventPacket(ClientboundGameEventPacket.f_132160_,
                mode == WeatherMode.DEFAULT ? level.m_46722_(1.0F) : (raining ? 1.0F : 0.0F)));
        player.f_8906_.m_9829_(new ClientboundGameEventPacket(ClientboundGameEventPacket.f_132161_,
                mode == WeatherMode.DEFAULT ? level.m_46661_(1.0F) : (thundering ? 1.0F : 0.0F)));
    }

    /**
     * Compares membership keys between the previous and current SiteState. A key only in previous
     * gives a "leaving" packet, and a key only in current gives an "entering" packet, each sent
     * only when its TransitionMessage is configured. The new state is stored last, so the next
     * call compares against it.
     */
    private static void syncTransition(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        SiteState current = SiteState.from(level, currentArea(player), currentMemberships(player));
        SiteState previous = LAST_SITE_BY_PLAYER.get(player.m_20148_());

        if (previous != null) {
            List<SiteMembership> left = new ArrayList<>();
            for (Map.Entry<String, SiteMembership> entry : previous.memberships.entrySet()) {
                if (!current.memberships.containsKey(entry.getKey())) {
                    left.add(entry.getValue());
                }
            }
            // Leaving order puts the smallest volume first and breaks ties by the higher order
            // index. For example, areas of volume 27 and 1331 announce the 27 one first.
            left.sort(Comparator.comparingDouble((SiteMembership site) -> site.volume)
                    .thenComparing(site -> site.order, Comparator.reverseOrder()));
            for (SiteMembership site : left) {
                if (site.message.isConfigured()) {
                    sendTransition(player, "leaving", site.message.getTitle(), site.message.getSubtitle());
                }
            }
        }

        // With no previous state every current membership counts as entered, so a player who logs
        // in inside a site gets its entry titles.
        List<SiteMembership> entered = new ArrayList<>();
        for (Map.Entry<String, SiteMembership> entry : current.memberships.entrySet()) {
            if (previous != null && previous.memberships.containsKey(entry.getKey())) {
                continue;
            }
            entered.add(entry.getValue());
        }
        // Entering order is the reverse: the largest volume comes first, and ties go to the lower
        // order index. So a 1331 area's title comes before a 27 one.
        entered.sort(Comparator.comparingDouble((SiteMembership site) -> site.volume).reversed()
                .thenComparingInt(site -> site.order));
        for (SiteMembership site : entered) {
            if (site.message.isConfigured()) {
                sendTransition(player, "entering", site.message.getTitle(), site.message.getSubtitle());
            }
        }

        // sameLocation compares only the dimension and the primary label. Moving between two areas
        // that share the same music still resends it, and staying put while the music settings
        // change resends it through sameMusic.
        if (previous == null || !current.sameLocation(previous) || !current.sameMusic(previous)) {
            sendMusic(player, current.music, current.musicShuffle);
        }

        LAST_SITE_BY_PLAYER.put(player.m_20148_(), current);
    }

    /**
     * Collects every area in the ordered list that contains the player's block, not only the one
     * currentArea returns. The list index i becomes each membership's order for sort tiebreaks.
     * Two areas whose labels differ only in case share one key, so the later one's value replaces
     * the earlier one's in the map.
     */
    private static Map<String, SiteMembership> currentMemberships(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos pos = player.m_20183_();
        List<ProtectedArea> ordered = AbilityProtectionAreaPropsData.get(level)
                .getOrderedAreas(ProtectedAreasData.get(level));
        Map<String, SiteMembership> result = new LinkedHashMap<>();
        for (int i = 0; i < ordered.size(); i++) {
            ProtectedArea area = ordered.get(i);
            if (area.isInside(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) {
                SiteMembership membership = SiteMembership.from(level, area, i);
                result.put(membership.key, membership);
            }
        }
        return result;
    }

    private static Optional<ProtectedArea> currentArea(ServerPlayer player) {
        BlockPos pos = player.m_20183_();
        return ProtectedAreasData.get(player.m_284548_())
                .getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /**
     * Returns the 1-based position of target, matching by identity or by exact label, so a match
     * at i = 2 returns 3. When nothing matches it returns 1, the same as the first entry.
     */
    private static int getListIndex(ServerLevel level, ProtectedAreasData worldData, ProtectedArea target) {
        List<ProtectedArea> areas = AbilityProtectionAreaPropsData.get(level).getOrderedAreas(worldData);
        for (int i = 0; i < areas.size(); i++) {
            ProtectedArea area = areas.get(i);
            if (area == target || area.getLabel().equals(target.getLabel())) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * Each send helper addresses only this one player through PacketDistributor.PLAYER.
     */
    private static void sendHudText(ServerPlayer player, String text) {
        SolsMmnmAddonNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SProtectedSiteHudPacket(text));
    }

    private static void sendTransition(ServerPlayer player, String action, String title, String subtitle) {
        SolsMmnmAddonNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SProtectedSiteTransitionPacket(action, title, subtitle));
    }

    private static void sendMusic(ServerPlayer player, List<String> music, boolean shuffle) {
        SolsMmnmAddonNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SProtectedSiteMusicPacket(music, shuffle));
    }

    /**
     * Per-tick snapshot of the player's primary area (dimension and label), its music settings and
     * all memberships. equals and hashCode use only the dimension and label, matching
     * sameLocation.
     */
    private static final class SiteState {
        private final String dimension;
        private final String label;
        private final List<String> music;
        private final boolean musicShuffle;
        private final Map<String, SiteMembership> memberships;

        private SiteState(String dimension, String label, List<String> music, boolean musicShuffle,
                Map<String, SiteMembership> memberships) {
            this.dimension = dimension;
            this.label = label;
            this.music = music;
            this.musicShuffle = musicShuffle;
            this.memberships = memberships;
        }

        private static SiteState from(ServerLevel level, Optional<ProtectedArea> area,
                Map<String, SiteMembership> memberships) {
            if (area.isEmpty()) {
                // Outside any area the label is "" and the music list is empty, so stepping from a
                // site into open ground counts as a location change and sends an empty music list.
                return new SiteState(level.m_46472_().m_135782_().toString(), "", List.of(), false, memberships);
            }

            ProtectedArea protectedArea = area.get();
            AbilityProtectionAreaPropsData props = AbilityProtectionAreaPropsData.get(level);
            return new SiteState(level.m_46472_().m_135782_().toString(), protectedArea.getLabel(),
                    props.getMusic(protectedArea.getLabel()), props.isMusicShuffle(protectedArea.getLabel()), memberships);
        }

        private boolean sameLocation(SiteState other) {
            return other != null && this.dimension.equals(other.dimension) && this.label.equals(other.label);
        }

        private boolean sameMusic(SiteState other) {
            return other != null
                    && this.musicShuffle == other.musicShuffle
                    && this.music.equals(other.music);
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof SiteState state) {
                return sameLocation(state);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.dimension.hashCode() * 31 + this.label.hashCode();
        }
    }

    /**
     * One area the player stands in, holding its key, its transition message, its volume used for
     * sorting, and its index in the ordered list.
     */
    private static final class SiteMembership {
        private final String key;
        private final TransitionMessage message;
        private final double volume;
        private final int order;

        private SiteMembership(String key, TransitionMessage message, double volume, int order) {
            this.key = key;
            this.message = message;
            this.volume = volume;
            this.order = order;
        }

        private static SiteMembership from(ServerLevel level, ProtectedArea area, int order) {
            // The key is the dimension id, then "|", then the lowercased label, so the same label
            // in two dimensions gives two keys, while labels differing only in case share one.
            String key = level.m_46472_().m_135782_().toString() + "|" + area.getLabel().toLowerCase(Locale.ROOT);
            return new SiteMembership(key, AbilityProtectionAreaPropsData.get(level).getTransitionMessage(area.getLabel()), volume(area), order);
        }

        /**
         * Cuboid bounds are inclusive, so min 0 and max 2 on every axis give 3 * 3 * 3 = 27.
         * Otherwise the size is used as a half-width: size 5 gives 11 and a volume of 1331.
         */
        private static double volume(ProtectedArea area) {
            if (area instanceof AbilityProtectionAreaShape shape && shape.solsMmnmAddon$hasCuboidBounds()) {
                double x = shape.solsMmnmAddon$getMaxX() - shape.solsMmnmAddon$getMinX() + 1.0D;
                double y = shape.solsMmnmAddon$getMaxY() - shape.solsMmnmAddon$getMinY() + 1.0D;
                double z = shape.solsMmnmAddon$getMaxZ() - shape.solsMmnmAddon$getMinZ() + 1.0D;
                return x * y * z;
            }
            double diameter = area.getSize() * 2.0D + 1.0D;
            return diameter * diameter * diameter;
        }
    }
}

// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent: a boss bar shown to a set of players (each player keeps
// the bars it sees in ServerPlayer.visibleBossEvents, which the host can show).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    // addPlayer / removePlayer / removeAllPlayers / getPlayers
    public void m_6543_(ServerPlayer player) {
        // Only records the bar in the player's visibleBossEvents and sends no packet, unlike
        // Minecraft, which sends the player's connection a boss-event add packet when the bar is
        // visible.
        if (players.add(player) && visible) player.visibleBossEvents.add(this);
    }

    public void m_6539_(ServerPlayer player) {
        if (players.remove(player)) player.visibleBossEvents.remove(this);
    }

    public void m_7706_() {
        for (ServerPlayer player : new ArrayList<>(players)) m_6539_(player);
    }

    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableSet(players); }

    // setVisible / isVisible
    public void m_8321_(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        for (ServerPlayer player : players) {
            if (visible) player.visibleBossEvents.add(this);
            else player.visibleBossEvents.remove(this);
        }
    }

    public boolean m_8323_() { return visible; }

    @Override
    public String toString() {
        return "BossBar[" + f_18840_.getString() + " " + Math.round(f_146638_ * 100) + "% " + f_18842_ + "]";
    }
}

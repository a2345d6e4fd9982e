/*
 * Server-to-client packet with an action, a title and a subtitle that the client queues through
 * ProtectedSiteHudOverlay.queueTransition. Each field is cut to its own limit of 16, 160 and 220
 * characters, and encode and decode use the same limits in the same field order.
 */
package com.pelnera.mmnmaddon.network;

import com.pelnera.mmnmaddon.client.ProtectedSiteHudOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SProtectedSiteTransitionPacket {
    private final String action;
    private final String title;
    private final String subtitle;

    public SProtectedSiteTransitionPacket(String action, String title, String subtitle) {
        this.action = limit(action, 16);
        this.title = limit(title, 160);
        this.subtitle = limit(subtitle, 220);
    }

    /**
     * Null becomes empty and longer text keeps its prefix; a 200-character title with maximum 160
     * keeps characters 0 to 159.
     */
    private static String limit(String value, int maximum) {
        String text = value == null ? "" : value;
        return text.length() <= maximum ? text : text.substring(0, maximum);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130072_(this.action, 16);
        buffer.m_130072_(this.title, 160);
        buffer.m_130072_(this.subtitle, 220);
    }

    public static SProtectedSiteTransitionPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates the arguments left to right, so the fields are read in the order encode
        // wrote them: action, title, subtitle.
        return new SProtectedSiteTransitionPacket(buffer.m_130136_(16), buffer.m_130136_(160), buffer.m_130136_(220));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ProtectedSiteHudOverlay.queueTransition(this.action, this.title, this.subtitle));
        ctx.get().setPacketHandled(true);
    }
}

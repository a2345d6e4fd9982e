/*
 * Server-to-client packet with one line of HUD text, capped at 256 characters, which the client
 * hands to ProtectedSiteHudOverlay.setHudText.
 */
package com.pelnera.mmnmaddon.network;

import com.pelnera.mmnmaddon.client.ProtectedSiteHudOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SProtectedSiteHudPacket {
    private final String text;

    public SProtectedSiteHudPacket(String text) {
        String value = text == null ? "" : text;
        // Longer text is cut rather than rejected, so a 300-character string keeps its first 256,
        // the same limit encode and decode pass.
        this.text = value.length() <= 256 ? value : value.substring(0, 256);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130072_(this.text, 256);
    }

    public static SProtectedSiteHudPacket decode(FriendlyByteBuf buffer) {
        return new SProtectedSiteHudPacket(buffer.m_130136_(256));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the overlay call only on the client side, so a dedicated server never
        // touches the client class.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ProtectedSiteHudOverlay.setHudText(this.text));
        ctx.get().setPacketHandled(true);
    }
}

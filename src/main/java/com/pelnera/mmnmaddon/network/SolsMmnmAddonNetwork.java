/*
 * Creates the mod's channel and registers its four packet types, each with an id and a direction.
 * Three packets go from server to client and drive the HUD text, the transitions and the music;
 * the sound id packet goes from client to server. Ids come from a counter that this code only
 * increments, so register should run once, before any packet is sent.
 */
package com.pelnera.mmnmaddon.network;

import com.pelnera.mmnmaddon.SolsMmnmAddon;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class SolsMmnmAddonNetwork {
    /**
     * Both sides must report this exact string; the equals checks reject a peer with any other
     * version.
     */
    private static final String PROTOCOL_VERSION = "2";
    private static int packetId = 0;

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(SolsMmnmAddon.MOD_ID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    /**
     * Ids follow call order, so HUD is 0, transition 1, music 2 and sound ids 3; both sides must
     * register in the same order for the ids to match.
     */
    public static void register() {
        CHANNEL.messageBuilder(SProtectedSiteHudPacket.class, nextPacketId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SProtectedSiteHudPacket::encode)
                .decoder(SProtectedSiteHudPacket::decode)
                .consumerMainThread(SProtectedSiteHudPacket::handle)
                .add();

        CHANNEL.messageBuilder(SProtectedSiteTransitionPacket.class, nextPacketId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SProtectedSiteTransitionPacket::encode)
                .decoder(SProtectedSiteTransitionPacket::decode)
                .consumerMainThread(SProtectedSiteTransitionPacket::handle)
                .add();

        CHANNEL.messageBuilder(SProtectedSiteMusicPacket.class, nextPacketId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SProtectedSiteMusicPacket::encode)
                .decoder(SProtectedSiteMusicPacket::decode)
                .consumerMainThread(SProtectedSiteMusicPacket::handle)
                .add();
        CHANNEL.messageBuilder(CClientSoundIdsPacket.class, nextPacketId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(CClientSoundIdsPacket::encode).decoder(CClientSoundIdsPacket::decode)
                .consumerMainThread(CClientSoundIdsPacket::handle).add();
    }

    private static int nextPacketId() {
        return packetId++;
    }
}

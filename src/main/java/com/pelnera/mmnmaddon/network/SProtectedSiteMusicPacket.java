/*
 * Server-to-client packet that sends a playlist of track strings and a shuffle flag to
 * ProtectedSiteMusicPlayer.setPlaylist. The track count is bounded by
 * AbilityProtectionAreaPropsData.MAX_MUSIC_TRACKS: the constructor drops extra entries and decode
 * throws on a count out of range. The wire order is shuffle flag, count, then each track with a
 * limit of 256, and decode reads them back in that order.
 */
package com.pelnera.mmnmaddon.network;

import com.pelnera.mmnmaddon.client.ProtectedSiteMusicPlayer;
import com.pelnera.mmnmaddon.data.AbilityProtectionAreaPropsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SProtectedSiteMusicPacket {
    private final List<String> tracks;
    private final boolean shuffle;

    public SProtectedSiteMusicPacket(List<String> tracks, boolean shuffle) {
        // The sublist is copied into a new list, so later changes to the caller's list do not
        // reach the packet; null becomes an empty list.
        this.tracks = tracks == null ? Collections.emptyList() : new ArrayList<>(tracks.subList(0, Math.min(tracks.size(), AbilityProtectionAreaPropsData.MAX_MUSIC_TRACKS)));
        this.shuffle = shuffle;
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBoolean(this.shuffle);
        buffer.m_130130_(this.tracks.size());
        for (String track : this.tracks) {
            // Null entries go out as empty strings, so the write never receives null.
            buffer.m_130072_(track == null ? "" : track, 256);
        }
    }

    public static SProtectedSiteMusicPacket decode(FriendlyByteBuf buffer) {
        boolean shuffle = buffer.readBoolean();
        int size = buffer.m_130242_();
        if (size < 0 || size > AbilityProtectionAreaPropsData.MAX_MUSIC_TRACKS) throw new IllegalArgumentException("Protected-site music playlist exceeds 64 tracks");
        List<String> tracks = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            tracks.add(buffer.m_130136_(256));
        }
        return new SProtectedSiteMusicPacket(tracks, shuffle);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ProtectedSiteMusicPlayer.setPlaylist(this.tracks, this.shuffle));
        ctx.get().setPacketHandled(true);
    }
}

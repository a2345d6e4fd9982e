/*
 * Carries a list of sound id strings from client to server, where the handler passes them to
 * ImprovedAbilityProtectionCommand.setClientSoundSuggestions for the sending player. The list is
 * capped at MAX_IDS when built and when decoded, and each string is written and read with a limit
 * of 256.
 */
package com.pelnera.mmnmaddon.network;

import com.pelnera.mmnmaddon.commands.ImprovedAbilityProtectionCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class CClientSoundIdsPacket {
    private static final int MAX_IDS = 2_048;
    private final List<String> soundIds;

    public CClientSoundIdsPacket(List<String> soundIds) {
        // Copies at most the first MAX_IDS entries, so a 3,000-entry list keeps 2,048; null
        // becomes an empty immutable list.
        this.soundIds = soundIds == null ? List.of() : new ArrayList<>(soundIds.subList(0, Math.min(MAX_IDS, soundIds.size())));
    }

    public static void encode(CClientSoundIdsPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.soundIds.size());
        for (String id : packet.soundIds) buffer.m_130072_(id, 256);
    }

    public static CClientSoundIdsPacket decode(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        // A negative or oversized count is rejected before the list is allocated, so a bad header
        // cannot ask for a huge capacity.
        if (count < 0 || count > MAX_IDS) throw new IllegalArgumentException("Too many client sound ids");
        List<String> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) ids.add(buffer.m_130136_(256));
        return new CClientSoundIdsPacket(ids);
    }

    public static void handle(CClientSoundIdsPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Only a packet with a sending player is forwarded, but it is marked handled either way.
        if (context.getSender() != null) {
            ImprovedAbilityProtectionCommand.setClientSoundSuggestions(context.getSender(), packet.soundIds);
        }
        context.setPacketHandled(true);
    }
}

// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a vanilla packet that can write itself.
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;

public interface Packet<T> {
    // write
    void m_5779_(FriendlyByteBuf buf);
}

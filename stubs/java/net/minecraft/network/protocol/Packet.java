// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: the type of a vanilla packet sent to a player's connection
// (kept as an object there, not encoded).
package net.minecraft.network.protocol;

public interface Packet<T> {
}

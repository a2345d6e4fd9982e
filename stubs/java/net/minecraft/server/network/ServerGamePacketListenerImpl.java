// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection. Vanilla packets
// sent to it are kept in sentPackets (the last 100) and handed to `clientSink` when the host set one (the client side of this process).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    // player
    public final ServerPlayer f_9743_;
    public final List<Packet<?>> sentPackets = new ArrayList<>();
    public Consumer<Packet<?>> clientSink;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    // send
    public void m_9829_(Packet<?> packet) {
        sentPackets.add(packet);
        if (sentPackets.size() > 100) sentPackets.remove(0);
        if (clientSink != null) clientSink.accept(packet);
    }
}

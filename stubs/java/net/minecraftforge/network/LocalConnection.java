// Stand-in only (no Forge counterpart): the in-process link between the one client and the integrated server. The
// host connects the server player the local client plays as; client-bound packets reach the client only for that
// player (or for everyone), and client-to-server packets arrive with that player as sender.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class LocalConnection {
    private static volatile ServerPlayer clientPlayer;

    private LocalConnection() {
    }

    public static void connect(ServerPlayer player) {
        clientPlayer = player;
    }

    public static void disconnect() {
        clientPlayer = null;
    }

    public static ServerPlayer clientPlayer() {
        return clientPlayer;
    }
}

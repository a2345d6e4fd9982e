// Stand-in for net.minecraftforge.server.ServerLifecycleHooks: the running server, set by the host.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    // Stand-in only: the host sets the server when it starts and null when it has stopped.
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}

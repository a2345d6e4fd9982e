// Stand-in for net.minecraftforge.network.PacketDistributor: who a client-bound packet goes to.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    /**
     * Only PLAYER is defined in this stub; Forge's PacketDistributor also offers targets such as
     * ALL, SERVER and NEAR.
     */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>("PLAYER");

    private final String name;

    private PacketDistributor(String name) {
        this.name = name;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(this, input.get());
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static final class PacketTarget {
        private final PacketDistributor<?> distributor;
        private final Object argument;

        PacketTarget(PacketDistributor<?> distributor, Object argument) {
            this.distributor = distributor;
            this.argument = argument;
        }

        // Stand-in only: true when the local client (connected as LocalConnection.clientPlayer()) is a receiver.
        public boolean reachesLocalClient() {
            ServerPlayer client = LocalConnection.clientPlayer();
            return client != null && this.distributor == PLAYER && this.argument == client;
        }
    }
}

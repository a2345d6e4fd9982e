// Stand-in for net.minecraftforge.network.simple.SimpleChannel: indexed messages. In this one-process game a sent
// message is really written (id + payload) into a FriendlyByteBuf, read back by index, and handled with a
// NetworkEvent.Context of the receiving side; client-bound messages reach the local client only, when sent to its player (LocalConnection).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SimpleChannel {
    private static final Logger LOGGER = LogManager.getLogger("SimpleChannel");

    private final String name;
    private final boolean versionsAccepted;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();

    public SimpleChannel(String name, String protocolVersion, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        this.name = name;
        // Client and server are the same build here, so each side checks the one protocol version.
        this.versionsAccepted = clientAcceptedVersions.test(protocolVersion) && serverAcceptedVersions.test(protocolVersion);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, Optional.of(direction));
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> consumer, Optional<NetworkDirection> direction) {
        Message<M> message = new Message<>(index, type, encoder, decoder, consumer, direction);
        synchronized (this) {
            if (this.byIndex.containsKey(index) || this.byClass.containsKey(type)) {
                throw new IllegalArgumentException("Message index " + index + " or " + type.getName() + " already registered on " + this.name);
            }
            this.byIndex.put(index, message);
            this.byClass.put(type, message);
        }
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = LocalConnection.clientPlayer();
        if (sender == null) {
            LOGGER.debug("Dropped {} on {}: the client is not connected", message.getClass().getSimpleName(), this.name);
            return;
        }
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Only the local client can receive here: a target naming any other player sends nothing
        // and logs nothing, while Forge writes the packet to each targeted player's connection.
        if (target.reachesLocalClient()) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    private void deliver(Object message, NetworkDirection direction, ServerPlayer sender) {
        // If either predicate rejected the protocol version when the channel was built, every
        // message on it is dropped here without a log. Forge instead compares versions while the
        // connection is made and refuses the connection on a mismatch.
        if (!this.versionsAccepted) {
            return;
        }
        Message<?> codec;
        synchronized (this) {
            codec = this.byClass.get(message.getClass());
        }
        if (codec == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on channel " + this.name);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.m_130130_(codec.index);
        codec.encodeAny(message, buffer);
        // The receiving side gets only the bytes, in a buffer of its own.
        receive(new FriendlyByteBuf(buffer.toByteArray()), direction, sender);
    }

    private void receive(FriendlyByteBuf buffer, NetworkDirection direction, ServerPlayer sender) {
        int index = buffer.m_130242_();
        Message<?> codec;
        synchronized (this) {
            codec = this.byIndex.get(index);
        }
        if (codec == null) {
            LOGGER.error("Received invalid message index {} on channel {}", index, this.name);
            return;
        }
        if (codec.direction.isPresent() && codec.direction.get() != direction) {
            LOGGER.error("Received {} on channel {} going the wrong way ({})", codec.type.getSimpleName(), this.name, direction);
            return;
        }
        NetworkEvent.Context context = new NetworkEvent.Context(direction == NetworkDirection.PLAY_TO_SERVER ? sender : null);
        try {
            codec.decodeAndHandle(buffer, context);
        } catch (RuntimeException e) {
            LOGGER.error("Failed to handle {} on channel {}", codec.type.getSimpleName(), this.name, e);
        }
    }

    private static final class Message<M> {
        final int index;
        final Class<M> type;
        final BiConsumer<M, FriendlyByteBuf> encoder;
        final Function<FriendlyByteBuf, M> decoder;
        final BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;
        final Optional<NetworkDirection> direction;

        Message(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                BiConsumer<M, Supplier<NetworkEvent.Context>> consumer, Optional<NetworkDirection> direction) {
            this.index = index;
            this.type = type;
            this.encoder = encoder;
            this.decoder = decoder;
            this.consumer = consumer;
            this.direction = direction;
        }

        void encodeAny(Object message, FriendlyByteBuf buffer) {
            if (this.encoder != null) {
                this.encoder.accept(this.type.cast(message), buffer);
            }
        }

        void decodeAndHandle(FriendlyByteBuf buffer, NetworkEvent.Context context) {
            M message = this.decoder.apply(buffer);
            this.consumer.accept(message, () -> context);
        }
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, Optional<NetworkDirection> direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        // The handler runs on the receiving side's main thread (here: at once) and the packet counts as handled.
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (message, context) -> {
                // Because enqueueWork runs the work at once, the handler finishes inside the
                // sender's send or sendToServer call. Forge queues it for the receiving side's
                // main thread.
                context.get().enqueueWork(() -> handler.accept(message, context));
                context.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (this.decoder == null || this.consumer == null) {
                throw new IllegalStateException("Message " + this.type.getName() + " needs a decoder and a consumer");
            }
            this.channel.registerMessage(this.index, this.type, this.encoder, this.decoder, this.consumer, this.direction);
        }
    }
}

// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundGameEventPacket: a game event (rain start/stop, rain and
// thunder levels ...) with one float parameter.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundGameEventPacket implements Packet<Object> {
    public static final Type f_132153_ = new Type(0, "no_respawn_block_available");
    // START_RAINING
    public static final Type f_132154_ = new Type(1, "start_raining");
    // STOP_RAINING
    public static final Type f_132155_ = new Type(2, "stop_raining");
    // RAIN_LEVEL_CHANGE
    public static final Type f_132160_ = new Type(7, "rain_level_change");
    // THUNDER_LEVEL_CHANGE
    public static final Type f_132161_ = new Type(8, "thunder_level_change");
    private static final Type[] TYPES = {f_132153_, f_132154_, f_132155_, f_132160_, f_132161_};

    private final Type event;
    private final float param;

    public ClientboundGameEventPacket(Type event, float param) {
        this.event = event;
        this.param = param;
    }

    public ClientboundGameEventPacket(FriendlyByteBuf buf) {
        int id = buf.readUnsignedByte();
        Type found = null;
        for (Type t : TYPES) if (t.id == id) found = t;
        this.event = found;
        this.param = buf.readFloat();
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.writeByte(event.id);
        buf.writeFloat(param);
    }

    // getEvent
    public Type m_132178_() { return event; }

    // getParam
    public float m_132181_() { return param; }

    @Override
    public String toString() { return "ClientboundGameEventPacket{" + event + ", " + param + "}"; }

    public static class Type {
        private final int id;
        private final String name;

        public Type(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() { return name; }
    }
}

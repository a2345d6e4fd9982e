// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundGameEventPacket: a game event (rain start/stop, rain and
// thunder levels) with one float parameter.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundGameEventPacket implements Packet<Object> {
    // START_RAINING
    public static final Type f_132154_ = new Type("start_raining");
    // STOP_RAINING
    public static final Type f_132155_ = new Type("stop_raining");
    // RAIN_LEVEL_CHANGE
    public static final Type f_132160_ = new Type("rain_level_change");
    // THUNDER_LEVEL_CHANGE
    public static final Type f_132161_ = new Type("thunder_level_change");

    private final Type event;
    private final float param;

    public ClientboundGameEventPacket(Type event, float param) {
        this.event = event;
        this.param = param;
    }

    // getEvent
    public Type m_132178_() { return event; }

    // getParam
    public float m_132181_() { return param; }

    @Override
    public String toString() { return "ClientboundGameEventPacket{" + event + ", " + param + "}"; }

    /**
     * Each type here holds only a name, which toString prints; Minecraft's types hold the numeric
     * id that is written when the packet is encoded.
     */
    public static class Type {
        private final String name;

        private Type(String name) {
            this.name = name;
        }

        @Override
        public String toString() { return name; }
    }
}

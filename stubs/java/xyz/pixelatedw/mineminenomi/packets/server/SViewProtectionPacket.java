// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.packets.server.SViewProtectionPacket: sends a level's protected areas
// to a player whose protection view is turned on or off (or, for update(), refreshed without changing it). Areas travel
// as what the outline needs (label, centre, size, disabled); the project's SViewProtectionPacketMixin appends its cuboid
// bounds to encode/decode and reads the `areas` map.
package xyz.pixelatedw.mineminenomi.packets.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;
import xyz.pixelatedw.mineminenomi.handlers.protection.AbilityProtectionHandler;

public class SViewProtectionPacket {
    private boolean state;
    private boolean update;
    private Map<String, ProtectedArea> areas = new LinkedHashMap<>();

    private SViewProtectionPacket() {
    }

    public SViewProtectionPacket(ServerLevel level, boolean state) {
        this.state = state;
        if (state) {
            this.areas.putAll(ProtectedAreasData.get(level).getAllRestrictions());
        }
    }

    // New area list for a client, keeping whether it shows them.
    public static SViewProtectionPacket update(ServerLevel level) {
        SViewProtectionPacket packet = new SViewProtectionPacket(level, true);
        packet.update = true;
        return packet;
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBoolean(this.state);
        buffer.writeBoolean(this.update);
        buffer.writeInt(this.areas.size());
        for (ProtectedArea area : this.areas.values()) {
            buffer.m_130072_(area.getLabel(), 128);
            buffer.m_130064_(area.getCenter());
            buffer.writeInt(area.getSize());
            buffer.writeBoolean(area.isDisabled());
        }
    }

    public static SViewProtectionPacket decode(FriendlyByteBuf buffer) {
        SViewProtectionPacket packet = new SViewProtectionPacket();
        packet.state = buffer.readBoolean();
        packet.update = buffer.readBoolean();
        int count = buffer.readInt();
        for (int i = 0; i < count; i++) {
            ProtectedArea area = new ProtectedArea();
            area.setLabel(buffer.m_130136_(128));
            area.setCenter(buffer.m_130135_());
            area.setSize(buffer.readInt());
            area.setDisabled(buffer.readBoolean());
            packet.areas.put(area.getLabel(), area);
        }
        return packet;
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AbilityProtectionHandler.receive(this.areas, this.state, this.update));
        ctx.get().setPacketHandled(true);
    }
}

// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: the server side of a player: permission (op) level, chat
// received (public receivedMessages, filled by m_213846_ sendSystemMessage), its connection (f_8906_), game mode (f_8941_),
// the boss bars it sees, and its data saved in the world's playerdata folder.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int permissionLevel;
    // connection / gameMode
    public ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_;
    public final List<Component> receivedMessages = new ArrayList<>();
    public final Set<ServerBossEvent> visibleBossEvents = new LinkedHashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid, int permissionLevel) {
        super(level, name, uuid);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    // serverLevel / getServer
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public MinecraftServer m_20194_() { return server; }

    // hasPermissions
    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    // isSpectator / isCreative
    @Override
    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }

    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    // sendSystemMessage / sendSystemMessage(overlay)
    public void m_213846_(Component message) { receivedMessages.add(message); }

    public void m_240418_(Component message, boolean overlay) { receivedMessages.add(message); }

    // createCommandSourceStack
    public CommandSourceStack m_20203_() { return CommandSourceStack.forPlayer(this); }

    // teleportTo(level, x, y, z, yRot, xRot): moves between levels too
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            setLevelInternal(level);
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    // die: after Forge's LivingDeathEvent (not cancelled) the player respawns at the world spawn with full health
    @Override
    public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        boolean cancelled = net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDeathEvent(this, source));
        m_21153_(m_21233_());
        if (!cancelled) {
            ServerLevel overworld = server.m_129783_();
            int y = overworld.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0);
            m_8999_(overworld, 0.5D, y, 0.5D, 0.0F, 0.0F);
        }
    }

    // Players do not fall through the stand-in world's floor; they only keep their place.
    @Override
    public void m_8119_() {
        f_19797_++;
        if (f_20916_ > 0) f_20916_--;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("playerGameType")) f_8941_.m_9273_(GameType.m_46393_(tag.m_128451_("playerGameType")));
        if (tag.m_128441_("Dimension")) pendingDimension = tag.m_128461_("Dimension");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", f_8941_.m_9290_().m_46392_());
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
    }

    // the dimension read from saved data (used by PlayerList when placing the player)
    String pendingDimension;

    @Override
    public String toString() { return "ServerPlayer['" + m_6302_() + "' at " + m_20183_().m_123344_() + "]"; }

}

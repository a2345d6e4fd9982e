// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the online players. placeNewPlayer loads the player's saved
// data (<world>/playerdata/<uuid>.dat), puts it in its level and posts Forge's PlayerLoggedInEvent; remove saves it and posts
// PlayerLoggedOutEvent.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.apache.logging.log4j.LogManager;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    // getPlayers / getPlayer(uuid) / getPlayerByName / getPlayerCount
    public List<ServerPlayer> m_11314_() { return Collections.unmodifiableList(players); }

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_6302_().equalsIgnoreCase(name)) return p;
        return null;
    }

    public int m_11309_() { return players.size(); }

    private File playerFile(UUID uuid) {
        return server.m_129843_(LevelResource.f_78175_).resolve(uuid + ".dat").toFile();
    }

    // load: the saved data of a player (null for a new one)
    public CompoundTag m_11224_(ServerPlayer player) {
        File file = playerFile(player.m_20148_());
        if (!file.exists()) return null;
        try {
            CompoundTag tag = NbtIo.m_128937_(file);
            String dim = tag.m_128461_("Dimension");
            ResourceLocation dimId = ResourceLocation.m_135820_(dim);
            ServerLevel level = dimId == null ? null : server.m_129880_(ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, dimId));
            if (level != null) player.setLevelInternal(level);
            player.m_20258_(tag);
            return tag;
        } catch (IOException e) {
            LogManager.getLogger("PlayerList").error("Could not load player data of {}", player.m_6302_(), e);
            return null;
        }
    }

    // save
    protected void m_6765_(ServerPlayer player) {
        File file = playerFile(player.m_20148_());
        try {
            file.getParentFile().mkdirs();
            NbtIo.m_128944_(player.m_20240_(new CompoundTag()), file);
        } catch (IOException e) {
            LogManager.getLogger("PlayerList").error("Could not save player data of {}", player.m_6302_(), e);
        }
    }

    // placeNewPlayer (no network connection here)
    public void placeNewPlayer(ServerPlayer player) {
        if (m_11224_(player) == null) {
            ServerLevel level = player.m_284548_();
            int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0);
            // A player without saved data starts at x 0.5, z 0.5, at the height that m_6924_ gives
            // for column 0,0; the game uses the level's spawn point instead.
            player.m_6034_(0.5D, y, 0.5D);
        }
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(player, player.m_9236_()));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // remove
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        m_6765_(player);
        players.remove(player);
        for (var bar : new ArrayList<>(player.visibleBossEvents)) bar.m_6539_(player);
    }

    // saveAll
    public void m_11302_() {
        for (ServerPlayer player : players) m_6765_(player);
    }

    // broadcastSystemMessage
    public void m_240416_(Component message, boolean overlay) {
        // The overlay flag is ignored here, while the game shows an overlay message in the action
        // bar.
        server.m_213846_(message);
        for (ServerPlayer player : players) player.m_213846_(message);
    }

    // removeAll (on stop)
    public void m_11313_() {
        // Calls remove directly for each player; the game instead disconnects every connection
        // with a server-shutdown message.
        for (ServerPlayer player : new ArrayList<>(players)) m_11286_(player);
    }
}

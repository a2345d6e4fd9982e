// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (the integrated server): the world folder, its levels (the
// overworld), the player list, commands, the tick counter and average tick time. tickServer (m_5705_) posts Forge's
// ServerTickEvent START/END around ticking each level (LevelTickEvent START/END around ServerLevel.m_8793_) and the players
// (PlayerTickEvent START/END). m_195514_ (saveAll) writes levels, SavedData, players and level.dat; m_7041_ stops.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogManager.getLogger("MinecraftServer");

    private final Path worldPath;
    private final GameRules gameRules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands;
    private int tickCount;
    // tickTimes (nanoseconds of the last 100 ticks)
    public final long[] f_129748_ = new long[100];
    private boolean running = true;
    public final List<Component> consoleMessages = new ArrayList<>();

    public MinecraftServer(Path worldPath) {
        this(worldPath, new Commands());
    }

    // Opens (or creates) the world in worldPath with its overworld; the caller registers it with ServerLifecycleHooks.
    public MinecraftServer(Path worldPath, Commands commands) {
        Blocks.bootstrap();
        BlockEntityType.f_58918_.hashCode();
        EntityType.bootstrap();
        Items.f_41852_.hashCode();
        this.worldPath = worldPath.toAbsolutePath().normalize();
        this.worldPath.toFile().mkdirs();
        this.commands = commands;
        this.playerList = new PlayerList(this);
        CompoundTag levelData = readLevelDat();
        gameRules.load(levelData.m_128469_("GameRules"));
        ServerLevel overworld = new ServerLevel(this, Level.f_46428_, this.worldPath.toFile(), gameRules);
        overworld.loadLevelData(levelData.m_128469_("Overworld"));
        levels.put(Level.f_46428_, overworld);
        tickCount = levelData.m_128451_("TickCount");
    }

    private CompoundTag readLevelDat() {
        File file = m_129843_(LevelResource.f_78176_).toFile();
        if (!file.exists()) return new CompoundTag();
        try {
            return NbtIo.m_128937_(file);
        } catch (IOException e) {
            LOGGER.error("Could not read level.dat", e);
            return new CompoundTag();
        }
    }

    // getWorldPath
    public Path m_129843_(LevelResource resource) { return worldPath.resolve(resource.m_78187_()).normalize(); }

    // overworld / getLevel / getAllLevels / levelKeys
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    // getPlayerList / getCommands / getGameRules
    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    public GameRules m_129900_() { return gameRules; }

    // getTickCount / getAverageTickTime (ms)
    public int m_129921_() { return tickCount; }
    public float m_129903_() {
        long sum = 0;
        for (long t : f_129748_) sum += t;
        return sum / (float) f_129748_.length * 1.0E-6F;
    }

    // isRunning / isSameThread / isSingleplayer
    public boolean m_129918_() { return running; }
    /**
     * Always true in this stub. Minecraft compares the calling thread with the server thread, so
     * calls from another thread go unnoticed here.
     */
    public boolean m_18695_() { return true; }
    public boolean m_129792_() { return true; }

    // createCommandSourceStack (the console)
    public CommandSourceStack m_129893_() { return CommandSourceStack.forConsole(this); }

    // sendSystemMessage (the console: logged)
    public void m_213846_(Component message) {
        consoleMessages.add(message);
        LOGGER.info(message.getString());
    }

    // tickServer
    public void m_5705_(BooleanSupplier haveTime) {
        long start = System.nanoTime();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        m_5703_(haveTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
        if (tickCount % 6000 == 0) m_195514_(true, false, false);
        f_129748_[tickCount % 100] = System.nanoTime() - start;
    }

    // Stand-in helper: one tick with time to spare.
    public void tickServer() { m_5705_(() -> true); }

    // tickChildren
    public void m_5703_(BooleanSupplier haveTime) {
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, haveTime));
            level.m_8793_(haveTime);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, haveTime));
        }
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
    }

    // saveAllChunks(suppressLog, flush, forced) / saveEverything
    public boolean m_195514_(boolean suppressLog, boolean flush, boolean forced) {
        // The forced flag is ignored and every level is saved. Minecraft skips a level whose
        // saving is turned off unless forced is set.
        for (ServerLevel level : levels.values()) level.m_8643_(null, flush, false);
        playerList.m_11302_();
        CompoundTag root = new CompoundTag();
        root.m_128365_("GameRules", gameRules.m_46163_());
        root.m_128365_("Overworld", m_129783_().saveLevelData());
        root.m_128405_("TickCount", tickCount);
        try {
            NbtIo.m_128944_(root, m_129843_(LevelResource.f_78176_).toFile());
        } catch (IOException e) {
            LOGGER.error("Could not write level.dat", e);
        }
        if (!suppressLog) LOGGER.info("Saved the game");
        return true;
    }

    /**
     * Does the same full save as m_195514_, player data included; in Minecraft only saveEverything
     * also saves the player list.
     */
    public boolean m_129885_(boolean suppressLog, boolean flush, boolean forced) { return m_195514_(suppressLog, flush, forced); }

    // stopServer: players leave (saved), then everything is saved
    public void m_7041_() {
        if (!running) return;
        running = false;
        playerList.m_11313_();
        m_195514_(false, true, true);
    }

    // halt
    public void m_7570_(boolean wait) { m_7041_(); }
}

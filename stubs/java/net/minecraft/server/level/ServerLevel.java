// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a server Level with scheduled block and fluid ticks (run
// through m_184112_ / m_184076_, the hooks of the project's ServerLevelRestoreSimulationMixin), queued block events (m_7696_),
// entity ticking, chunk tickets, SavedData storage (<folder>/data) and saving of changed chunks and entities to its folder.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockEventData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private static final Logger LOGGER = LogManager.getLogger("ServerLevel");

    private final MinecraftServer server;
    private final File folder;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>();
    private final Set<ScheduledTick> scheduledKeys = new HashSet<>();
    private final ArrayDeque<BlockEventData> blockEvents = new ArrayDeque<>();
    private long tickOrder;
    private boolean tickingEntities;
    private final List<Entity> addedWhileTicking = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File folder, GameRules gameRules) {
        super(dimension, false, gameRules);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(new File(folder, "data"));
        loadEntities();
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    // getLevel / getDataStorage / getChunkSource
    @Override
    public ServerLevel m_6018_() { return this; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public ServerChunkCache m_7726_() { return chunkSource; }

    // Stand-in helper: this level's folder in the world folder.
    public File folder() { return folder; }

    // players in this level
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) if (player.m_9236_() == this) out.add(player);
        return out;
    }

    // getAllEntities
    public Iterable<Entity> m_8583_() { return allEntities(); }

    // getEntity(uuid)
    public Entity m_8791_(UUID uuid) {
        Entity entity = entities.get(uuid);
        if (entity != null) return entity;
        for (ServerPlayer player : m_6907_()) if (player.m_20148_().equals(uuid)) return player;
        return null;
    }

    @Override
    public boolean m_7967_(Entity entity) {
        if (tickingEntities) {
            if (entity == null || entity.m_213877_() || entities.containsKey(entity.m_20148_())) return false;
            entity.setLevelInternal(this);
            if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
            addedWhileTicking.add(entity);
            return true;
        }
        return super.m_7967_(entity);
    }

    // setWeatherParameters
    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // clearTime and weatherTime are ignored, and the levels jump straight to 0 or 1. Minecraft
        // stores those durations and flags, and its weather cycle moves the levels toward them
        // gradually.
        m_46734_(raining ? 1.0F : 0.0F);
        m_46707_(thundering ? 1.0F : 0.0F);
    }

    // setDayTime
    public void m_8615_(long time) { this.dayTime = time; }

    // sendParticles: no client renders them; the count of receiving players is returned
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Every player in the level counts, at any distance; Minecraft sends only to players close
        // enough to the position.
        return m_6907_().size();
    }

    // scheduled ticks
    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) { schedule(new ScheduledTick(pos.m_7949_(), block, gameTime + delay, tickOrder++)); }

    @Override
    public void m_186469_(BlockPos pos, Fluid fluid, int delay) { schedule(new ScheduledTick(pos.m_7949_(), fluid, gameTime + delay, tickOrder++)); }

    private void schedule(ScheduledTick tick) {
        if (scheduledKeys.add(tick)) scheduledTicks.add(tick);
    }

    // Stand-in helper: whether a tick of this block/fluid is pending at pos.
    public boolean hasScheduledTick(BlockPos pos, Object type) {
        return scheduledKeys.contains(new ScheduledTick(pos, type, 0, 0));
    }

    // tickBlock (scheduled block tick)
    private void m_184112_(BlockPos pos, Block block) {
        BlockState state = m_8055_(pos);
        if (state.m_60713_(block)) block.m_213897_(state, this, pos, f_46441_);
    }

    // tickFluid (scheduled fluid tick)
    private void m_184076_(BlockPos pos, Fluid fluid) {
        FluidState state = m_6425_(pos);
        if (state.m_192917_(fluid)) state.m_76163_(this, pos);
    }

    // blockEvent: queued, run at the end of the tick's block phase
    public void m_7696_(BlockPos pos, Block block, int type, int data) {
        blockEvents.add(new BlockEventData(pos, block, type, data));
    }

    // runBlockEvents / doBlockEvent
    private void m_8807_() {
        // Stops after 65536 events and leaves the rest for the next tick. Minecraft drains the
        // queue fully and sends each successful event to nearby clients.
        int budget = 65536;
        while (!blockEvents.isEmpty() && budget-- > 0) {
            BlockEventData event = blockEvents.poll();
            m_8698_(event);
        }
    }

    private boolean m_8698_(BlockEventData event) {
        BlockState state = m_8055_(event.f_45529_());
        return state.m_60713_(event.f_45530_()) && state.m_60734_().m_8133_(state, this, event.f_45529_(), event.f_45531_(), event.f_45532_());
    }

    // tick: time, scheduled block then fluid ticks, block events, entities, block entity tickers
    public void m_8793_(BooleanSupplier haveTime) {
        // Minecraft's tick also advances the weather cycle and runs random block ticks; neither
        // happens here.
        gameTime++;
        if (m_46469_().m_46207_(GameRules.f_46140_)) dayTime++;
        // Loads a fixed 5×5 area of chunks around each player instead of Minecraft's view
        // distance.
        for (ChunkPos pos : chunksNearPlayers()) m_6325_(pos.f_45578_, pos.f_45579_);
        runScheduledTicks();
        m_8807_();
        tickEntities();
        m_46463_();
    }

    private List<ChunkPos> chunksNearPlayers() {
        List<ChunkPos> out = new ArrayList<>();
        for (ServerPlayer player : m_6907_()) {
            ChunkPos center = new ChunkPos(player.m_20183_());
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) out.add(new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz));
            }
        }
        return out;
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        while (!scheduledTicks.isEmpty() && scheduledTicks.peek().due <= gameTime && due.size() < 65536) {
            ScheduledTick tick = scheduledTicks.poll();
            scheduledKeys.remove(tick);
            due.add(tick);
        }
        for (ScheduledTick tick : due) {
            if (tick.type instanceof Block block) m_184112_(tick.pos, block);
        }
        for (ScheduledTick tick : due) {
            if (tick.type instanceof Fluid fluid) m_184076_(tick.pos, fluid);
        }
    }

    private void tickEntities() {
        tickingEntities = true;
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.m_213877_()) entity.m_8119_();
            if (entity.m_213877_()) removeEntityInternal(entity);
        }
        tickingEntities = false;
        for (Entity entity : addedWhileTicking) entities.put(entity.m_20148_(), entity);
        addedWhileTicking.clear();
    }

    @Override
    protected LevelChunk loadOrCreateChunk(ChunkPos pos) {
        LevelChunk chunk = new LevelChunk(this, pos);
        File file = chunkFile(pos);
        if (file.exists()) {
            try {
                chunk.load(NbtIo.m_128937_(file));
            } catch (IOException e) {
                LOGGER.error("Could not read chunk {}", pos, e);
            }
        }
        return chunk;
    }

    /**
     * One NBT file per chunk under chunks/, where Minecraft packs chunks into region files.
     */
    private File chunkFile(ChunkPos pos) { return new File(folder, "chunks/c." + pos.f_45578_ + "." + pos.f_45579_ + ".dat"); }

    // save: changed chunks, the entities (players are saved by the player list) and the SavedData
    public void m_8643_(Object progress, boolean flush, boolean skipSave) {
        // progress, flush and skipSave are ignored, so each call writes the changed chunks and all
        // entities; Minecraft skips that when skipSave is set.
        try {
            for (LevelChunk chunk : chunks.values()) {
                if (!chunk.m_6344_()) continue;
                File file = chunkFile(chunk.m_7697_());
                file.getParentFile().mkdirs();
                NbtIo.m_128944_(chunk.save(), file);
                chunk.m_8092_(false);
            }
            ListTag list = new ListTag();
            for (Entity entity : entities.values()) {
                CompoundTag tag = new CompoundTag();
                if (entity.m_20223_(tag)) list.add(tag);
            }
            CompoundTag root = new CompoundTag();
            root.m_128365_("Entities", list);
            folder.mkdirs();
            NbtIo.m_128944_(root, new File(folder, "entities.dat"));
        } catch (IOException e) {
            LOGGER.error("Could not save level {}", m_46472_().m_135782_(), e);
        }
        dataStorage.m_78151_();
    }

    private void loadEntities() {
        File file = new File(folder, "entities.dat");
        if (!file.exists()) return;
        try {
            ListTag list = NbtIo.m_128937_(file).m_128437_("Entities", 10);
            for (int i = 0; i < list.size(); i++) {
                EntityType.m_20642_(list.m_128728_(i), this).ifPresent(entity -> {
                    if (!MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, true))) {
                        entities.put(entity.m_20148_(), entity);
                    }
                });
            }
        } catch (IOException e) {
            LOGGER.error("Could not read entities of {}", m_46472_().m_135782_(), e);
        }
    }

    // Stand-in save of the level's time and weather (kept in level.dat by the server).
    public CompoundTag saveLevelData() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("Time", gameTime);
        tag.m_128356_("DayTime", dayTime);
        tag.m_128350_("RainLevel", f_46440_);
        tag.m_128350_("ThunderLevel", f_46439_);
        return tag;
    }

    public void loadLevelData(CompoundTag tag) {
        gameTime = tag.m_128454_("Time");
        dayTime = tag.m_128454_("DayTime");
        f_46440_ = tag.m_128457_("RainLevel");
        f_46439_ = tag.m_128457_("ThunderLevel");
    }

    private static final class ScheduledTick implements Comparable<ScheduledTick> {
        final BlockPos pos;
        final Object type;
        final long due;
        final long order;

        ScheduledTick(BlockPos pos, Object type, long due, long order) {
            this.pos = pos;
            this.type = type;
            this.due = due;
            this.order = order;
        }

        @Override
        public int compareTo(ScheduledTick o) {
            // Orders ticks by due time, then by scheduling order. Minecraft also sorts by tick
            // priority between the two, which this stub never records.
            return due != o.due ? Long.compare(due, o.due) : Long.compare(order, o.order);
        }

        @Override
        public boolean equals(Object o) { return o instanceof ScheduledTick t && t.pos.equals(pos) && t.type == type; }

        @Override
        public int hashCode() { return pos.hashCode() * 31 + System.identityHashCode(type); }
    }
}

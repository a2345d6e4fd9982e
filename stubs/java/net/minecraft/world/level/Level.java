// Stand-in for Minecraft's net.minecraft.world.level.Level: chunks of block states and block entities (setBlock with flags,
// neighbour updates posting Forge's BlockEvent.NeighborNotifyEvent, block removal with drops), entities (added with
// EntityJoinLevelEvent, queried by box or class), block entity tickers, time and weather (m_46758_ isRainingAt is the target
// of the project's LocalWeatherMixin), height and heightmaps, game rules. ServerLevel adds the server parts.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * An in-memory level whose chunks are made on demand in a map and whose entities sit in a
 * UUID-keyed map, with no chunk source, entity sections, lighting or clients behind them.
 */
public abstract class Level implements LevelAccessor {
    // OVERWORLD / NETHER / END
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new net.minecraft.resources.ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new net.minecraft.resources.ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new net.minecraft.resources.ResourceLocation("the_end"));

    // isClientSide / random
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    // Forge: restoringBlockSnapshots / captureBlockSnapshots
    public boolean restoringBlockSnapshots;
    public boolean captureBlockSnapshots;

    private final ResourceKey<Level> dimension;
    private final GameRules gameRules;
    private final DamageSources damageSources = new DamageSources();
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();
    private final List<TickingBlockEntity> pendingTickers = new ArrayList<>();
    private boolean tickingBlockEntities;
    protected long gameTime;
    protected long dayTime;
    // rainLevel / thunderLevel (0..1)
    protected float f_46440_;
    protected float f_46439_;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, GameRules gameRules) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        this.gameRules = gameRules;
    }

    // dimension / isClientSide / getGameRules / damageSources / getServer
    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override
    public boolean m_5776_() { return f_46443_; }
    public GameRules m_46469_() { return gameRules; }
    public DamageSources m_269111_() { return damageSources; }
    @Override
    public MinecraftServer m_7654_() { return null; }

    // height
    @Override
    public int m_141937_() { return -64; }
    /**
     * Build limits are fixed at -64 and 320 here, while in Minecraft they come from the dimension
     * type.
     */
    @Override
    public int m_151558_() { return 320; }
    public int m_141928_() { return m_151558_() - m_141937_(); }
    public int m_5736_() { return 63; }
    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }

    // time
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }

    // chunks: getChunk(x, z) (made on first use) / getChunkAt / isLoaded
    public LevelChunk m_6325_(int x, int z) {
        long key = ChunkPos.m_45589_(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = loadOrCreateChunk(new ChunkPos(x, z));
            chunks.put(key, chunk);
        }
        return chunk;
    }

    protected LevelChunk loadOrCreateChunk(ChunkPos pos) { return new LevelChunk(this, pos); }

    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    @Override
    public boolean m_46805_(BlockPos pos) { return chunks.containsKey(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)); }

    public boolean m_46749_(BlockPos pos) { return !m_151570_(pos) && m_46805_(pos); }

    // blocks
    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        return m_46745_(pos).m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return m_6933_(pos, state, flags, 512); }

    // setBlock with flags: 1 updates neighbours, 2 informs clients, 16 skips shape updates, 64 moved by piston
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // Unlike Minecraft's setBlock, recursionLeft is ignored, no shape or comparator updates
        // are made whatever the flags, and Forge's block snapshot capture is skipped.
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        LevelChunk chunk = m_46745_(pos);
        BlockState old = chunk.m_6978_(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        BlockState now = m_8055_(pos);
        if (now == state) {
            if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
            if ((flags & 1) != 0) m_6289_(pos, old.m_60734_());
            m_6550_(pos, old, now);
        }
        return true;
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        FluidState fluid = m_6425_(pos);
        return m_7731_(pos, fluid.m_76188_(), 3 | (isMoving ? 64 : 0));
    }

    @Override
    public boolean m_46961_(BlockPos pos, boolean drop) { return m_7740_(pos, drop, null, 512); }

    // destroyBlock: drops (when asked) and replaces the block by its fluid or air
    public boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        FluidState fluid = m_6425_(pos);
        if (drop) Block.m_49881_(state, this, pos, m_7702_(pos), breaker, net.minecraft.world.item.ItemStack.f_41583_);
        return m_6933_(pos, fluid.m_76188_(), 3, recursionLeft);
    }

    // blockUpdated / updateNeighborsAt: posts NeighborNotifyEvent (cancelled -> no updates), then tells the six neighbours
    public void m_6289_(BlockPos pos, Block block) { m_46672_(pos, block); }

    public void m_46672_(BlockPos pos, Block block) {
        EnumSet<Direction> sides = EnumSet.allOf(Direction.class);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, m_8055_(pos), sides, false))) return;
        for (Direction d : sides) m_46586_(pos.m_121945_(d), block, pos);
    }

    // neighborChanged
    public void m_46586_(BlockPos pos, Block sourceBlock, BlockPos sourcePos) {
        if (f_46443_ || !m_46805_(pos)) return;
        BlockState state = m_8055_(pos);
        state.m_60734_().m_6861_(state, this, pos, sourceBlock, sourcePos, false);
    }

    // sendBlockUpdated / onBlockStateChange / blockEntityChanged: no clients to tell; the chunk is marked changed
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void m_6550_(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public void m_151543_(BlockPos pos) {
        if (m_46805_(pos)) m_46745_(pos).m_8092_(true);
    }

    // block entities
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        if (m_151570_(pos)) return null;
        return m_46745_(pos).m_7702_(pos);
    }

    public void m_151523_(BlockEntity blockEntity) {
        if (!m_151570_(blockEntity.m_58899_())) m_46745_(blockEntity.m_58899_()).m_142169_(blockEntity);
    }

    public void m_46747_(BlockPos pos) {
        if (!m_151570_(pos)) m_46745_(pos).m_8114_(pos);
    }

    // addBlockEntityTicker
    public void m_151525_(TickingBlockEntity ticker) {
        (tickingBlockEntities ? pendingTickers : blockEntityTickers).add(ticker);
    }

    // tickBlockEntities
    protected void m_46463_() {
        tickingBlockEntities = true;
        blockEntityTickers.addAll(pendingTickers);
        pendingTickers.clear();
        Iterator<TickingBlockEntity> it = blockEntityTickers.iterator();
        while (it.hasNext()) {
            TickingBlockEntity ticker = it.next();
            if (ticker.m_142220_()) {
                it.remove();
            } else {
                ticker.m_142224_();
            }
        }
        tickingBlockEntities = false;
    }

    // scheduled ticks: kept by ServerLevel
    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
    }

    /**
     * Both bodies are empty, so ticks scheduled on a level that does not override them are
     * dropped; in Minecraft's LevelAccessor they go into the level's block and fluid tick lists.
     */
    @Override
    public void m_186469_(BlockPos pos, Fluid fluid, int delay) {
    }

    // entities
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_()) return false;
        if (entities.containsKey(entity.m_20148_())) return false;
        entity.setLevelInternal(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_20148_(), entity);
        if (!m_46805_(entity.m_20183_())) m_46745_(entity.m_20183_());
        return true;
    }

    // Stand-in helper: takes an entity out of this level's list.
    public void removeEntityInternal(Entity entity) {
        entities.remove(entity.m_20148_(), entity);
    }

    // getEntity(id)
    public Entity m_6815_(int id) {
        for (Entity e : entities.values()) if (e.m_19879_() == id) return e;
        return null;
    }

    // getEntities(except, box) / getEntities(except, box, predicate)
    public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    // getEntitiesOfClass(class, box) / (class, box, predicate)
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && predicate.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    // every entity including players
    protected Collection<Entity> allEntities() {
        List<Entity> all = new ArrayList<>(entities.values());
        for (Player p : m_6907_()) if (!all.contains(p)) all.add(p);
        return all;
    }

    // players
    public abstract List<? extends Player> m_6907_();

    // noCollision(entity): its box holds no solid block
    public boolean m_45786_(Entity entity) {
        // Each block whose m_280555_ holds counts as a full cube, while Minecraft checks collision
        // shapes, colliding entities and the world border instead.
        AABB box = entity.m_20191_();
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    if (m_8055_(new BlockPos(x, y, z)).m_280555_()) return false;
                }
            }
        }
        return true;
    }

    // heightmaps: the first y above the highest motion-blocking block (solid or fluid)
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The type argument is ignored and the column is scanned on each call, while Minecraft
        // reads per-type heightmaps kept by the chunk.
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockState state = m_8055_(new BlockPos(x, y, z));
            if (state.m_280555_() || !state.m_60819_().m_76178_()) return y + 1;
        }
        return m_141937_();
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    // canSeeSky
    public boolean m_45527_(BlockPos pos) { return pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()); }

    // weather
    public float m_46722_(float partialTick) { return f_46440_; }
    /**
     * partialTick is ignored and the setters keep no previous value, while Minecraft blends the
     * previous and current rain and thunder levels by it.
     */
    public float m_46661_(float partialTick) { return f_46439_ * f_46440_; }
    public void m_46734_(float level) { this.f_46440_ = Math.max(0.0F, Math.min(1.0F, level)); }
    public void m_46707_(float level) { this.f_46439_ = Math.max(0.0F, Math.min(1.0F, level)); }
    public boolean m_46471_() { return m_46722_(1.0F) > 0.2F; }
    public boolean m_46470_() { return m_46661_(1.0F) > 0.9F; }

    // isRainingAt (hooked by LocalWeatherMixin)
    public boolean m_46758_(BlockPos pos) {
        if (!m_46471_()) return false;
        // Sky access comes from the scanned heightmap here, while Minecraft's canSeeSky goes by
        // sky light.
        if (!m_45527_(pos)) return false;
        if (m_5452_(Heightmap.Types.MOTION_BLOCKING, pos).m_123342_() > pos.m_123342_()) return false;
        return m_204166_(pos).m_203334_().m_264600_(pos) == Biome.Precipitation.RAIN;
    }

    // getBiome: plains everywhere
    public Holder<Biome> m_204166_(BlockPos pos) { return Holder.m_205709_(Biome.PLAINS); }

    // getCurrentDifficultyAt
    public DifficultyInstance m_6436_(BlockPos pos) {
        // Difficulty is fixed at NORMAL with zero inhabited time and moon brightness, while
        // Minecraft uses the level's difficulty and the chunk's inhabited time.
        return new DifficultyInstance(net.minecraft.world.Difficulty.NORMAL, dayTime, 0L, 0.0F);
    }

    // explode: posts Forge's ExplosionEvent.Start (cancelled -> nothing), then explodes and finalizes
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // Every interaction but NONE destroys blocks here, while Minecraft keeps blocks for MOB
        // when mobGriefing is off and can pick decaying drops by game rule.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, false,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Start(this, explosion))) return explosion;
        explosion.m_46061_();
        explosion.m_46075_(true);
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }

    // playSound (no clients listen here) / levelEvent
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }
}

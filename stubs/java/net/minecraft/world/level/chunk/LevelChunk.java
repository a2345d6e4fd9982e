// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: a 16-wide column of sections (generated as a flat
// world: bedrock, stone, dirt, grass at y 63), its block entities and their tickers (run through the nested
// BoundTickingBlockEntity, the target of the project's BlockEntityTickRestoreIsolationMixin); saved to and loaded from NBT.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final ChunkPos chunkPos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BoundTickingBlockEntity<?>> tickers = new HashMap<>();
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.chunkPos = pos;
        this.sections = new LevelChunkSection[level.m_151558_() - level.m_141937_() >> 4];
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState stone = Blocks.f_50069_.m_49966_();
        for (int i = 0; i < sections.length; i++) {
            int minY = m_151568_(i) << 4;
            sections[i] = new LevelChunkSection(minY + 15 < 60 ? stone : air);
        }
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                setLocal(x, level.m_141937_(), z, Blocks.f_50752_.m_49966_());
                for (int y = 48; y < 60; y++) setLocal(x, y, z, stone);
                for (int y = 60; y < 63; y++) setLocal(x, y, z, Blocks.f_50493_.m_49966_());
                setLocal(x, 63, z, Blocks.f_50440_.m_49966_());
            }
        }
    }

    private BlockState setLocal(int x, int y, int z, BlockState state) {
        return sections[m_151564_(y)].m_62986_(x, y & 15, z, state);
    }

    // getPos / getLevel / getSections
    public ChunkPos m_7697_() { return chunkPos; }
    public Level m_62953_() { return level; }
    public LevelChunkSection[] m_7103_() { return sections; }

    // getSectionIndex / getSectionYFromSectionIndex
    public int m_151564_(int y) { return (y >> 4) - (level.m_141937_() >> 4); }
    public int m_151568_(int index) { return index + (level.m_141937_() >> 4); }

    // isUnsaved / setUnsaved
    public boolean m_6344_() { return unsaved; }
    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }

    // getBlockState
    public BlockState m_8055_(BlockPos pos) {
        int index = m_151564_(pos.m_123342_());
        if (index < 0 || index >= sections.length) return Blocks.f_50016_.m_49966_();
        return sections[index].m_62982_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
    }

    // setBlockState: stores the state (null when nothing changed), runs onRemove/onPlace and keeps the block entity in step
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean movedByPiston) {
        int index = m_151564_(pos.m_123342_());
        if (index < 0 || index >= sections.length) return null;
        BlockState old = sections[index].m_62986_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15, state);
        if (old == state) return null;
        // This stub updates no heightmaps or lighting here, unlike the game's setBlockState.
        unsaved = true;
        boolean sameBlock = old.m_60713_(state.m_60734_());
        if (!level.m_5776_()) {
            old.m_60734_().m_6810_(old, level, pos, state, movedByPiston);
        } else if (!sameBlock && old.m_155947_()) {
            m_8114_(pos);
        }
        if (!m_8055_(pos).m_60713_(state.m_60734_())) return null;
        if (!level.m_5776_()) {
            state.m_60734_().m_6807_(state, level, pos, old, movedByPiston);
        }
        if (state.m_155947_()) {
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity == null || !blockEntity.m_58903_().m_155262_(state)) {
                BlockEntity created = ((EntityBlock) state.m_60734_()).m_142194_(pos.m_7949_(), state);
                if (created != null) m_142169_(created);
            } else {
                blockEntity.m_155250_(state);
                updateTicker(blockEntity);
            }
        }
        return old;
    }

    // getBlockEntity / getBlockEntities
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    public Map<BlockPos, BlockEntity> m_62954_() { return blockEntities; }

    // setBlockEntity: attaches it (only where its block has one)
    public void m_142169_(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.m_58899_();
        if (!m_8055_(pos).m_155947_()) return;
        blockEntity.m_142339_(level);
        blockEntity.m_6339_();
        blockEntity.m_155250_(m_8055_(pos));
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) previous.m_7651_();
        unsaved = true;
        updateTicker(blockEntity);
    }

    // removeBlockEntity
    public void m_8114_(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.m_7651_();
            unsaved = true;
        }
        BoundTickingBlockEntity<?> ticker = tickers.remove(pos);
        if (ticker != null) ticker.removed = true;
    }

    /**
     * This stub retires the old runner and registers a new one with the level on each update,
     * unlike the game, which keeps one rebindable wrapper per position and rebinds it.
     */
    private <T extends BlockEntity> void updateTicker(T blockEntity) {
        BoundTickingBlockEntity<?> old = tickers.remove(blockEntity.m_58899_());
        if (old != null) old.removed = true;
        if (level.m_5776_()) return;
        BlockState state = blockEntity.m_58900_();
        @SuppressWarnings("unchecked")
        BlockEntityType<T> type = (BlockEntityType<T>) blockEntity.m_58903_();
        BlockEntityTicker<T> ticker = ((EntityBlock) state.m_60734_()).m_142354_(level, state, type);
        if (ticker != null) {
            BoundTickingBlockEntity<T> bound = new BoundTickingBlockEntity<>(blockEntity, ticker);
            tickers.put(blockEntity.m_58899_(), bound);
            level.m_151525_(bound);
        }
    }

    // Stand-in save format: {xPos, zPos, sections: [{Y, fill | palette + data}], block_entities: [...]}
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("xPos", chunkPos.f_45578_);
        tag.m_128405_("zPos", chunkPos.f_45579_);
        ListTag sectionList = new ListTag();
        for (int i = 0; i < sections.length; i++) {
            CompoundTag sectionTag = new CompoundTag();
            sectionTag.m_128405_("Y", m_151568_(i));
            BlockState uniform = sections[i].uniformState();
            if (uniform != null) {
                sectionTag.m_128365_("fill", NbtUtils.m_129202_(uniform));
            } else {
                List<BlockState> palette = new ArrayList<>();
                Map<BlockState, Integer> indices = new HashMap<>();
                int[] data = new int[4096];
                for (int n = 0; n < 4096; n++) {
                    BlockState state = sections[i].m_62982_(n & 15, n >> 8, (n >> 4) & 15);
                    Integer idx = indices.get(state);
                    if (idx == null) {
                        idx = palette.size();
                        indices.put(state, idx);
                        palette.add(state);
                    }
                    data[n] = idx;
                }
                ListTag paletteTag = new ListTag();
                for (BlockState state : palette) paletteTag.add(NbtUtils.m_129202_(state));
                sectionTag.m_128365_("palette", paletteTag);
                sectionTag.m_128385_("data", data);
            }
            sectionList.add(sectionTag);
        }
        tag.m_128365_("sections", sectionList);
        ListTag blockEntityList = new ListTag();
        for (BlockEntity blockEntity : blockEntities.values()) blockEntityList.add(blockEntity.m_187480_());
        tag.m_128365_("block_entities", blockEntityList);
        return tag;
    }

    // Stand-in load: states are written straight into the sections (no block callbacks), then block entities attached.
    public void load(CompoundTag tag) {
        ListTag sectionList = tag.m_128437_("sections", 10);
        for (int s = 0; s < sectionList.size(); s++) {
            CompoundTag sectionTag = sectionList.m_128728_(s);
            int index = sectionTag.m_128451_("Y") - (level.m_141937_() >> 4);
            if (index < 0 || index >= sections.length) continue;
            if (sectionTag.m_128441_("fill")) {
                sections[index] = new LevelChunkSection(NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), sectionTag.m_128469_("fill")));
            } else {
                ListTag paletteTag = sectionTag.m_128437_("palette", 10);
                BlockState[] palette = new BlockState[paletteTag.size()];
                for (int p = 0; p < palette.length; p++) {
                    palette[p] = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), paletteTag.m_128728_(p));
                }
                int[] data = sectionTag.m_128465_("data");
                LevelChunkSection section = new LevelChunkSection(Blocks.f_50016_.m_49966_());
                for (int n = 0; n < data.length && n < 4096; n++) {
                    section.m_62986_(n & 15, n >> 8, (n >> 4) & 15, palette[data[n]]);
                }
                sections[index] = section;
            }
        }
        ListTag blockEntityList = tag.m_128437_("block_entities", 10);
        for (int i = 0; i < blockEntityList.size(); i++) {
            CompoundTag beTag = blockEntityList.m_128728_(i);
            BlockPos pos = new BlockPos(beTag.m_128451_("x"), beTag.m_128451_("y"), beTag.m_128451_("z"));
            BlockEntity blockEntity = BlockEntity.m_155241_(pos, m_8055_(pos), beTag);
            if (blockEntity != null) m_142169_(blockEntity);
        }
        unsaved = false;
    }

    // The per-tick runner of one block entity's ticker (the game's LevelChunk.BoundTickingBlockEntity).
    class BoundTickingBlockEntity<T extends BlockEntity> implements TickingBlockEntity {
        private final T blockEntity;
        private final BlockEntityTicker<T> ticker;
        boolean removed;

        BoundTickingBlockEntity(T blockEntity, BlockEntityTicker<T> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }

        // tick
        @Override
        public void m_142224_() {
            // This stub has no isTicking check, no warning for an invalid block state and no crash
            // report around the tick, unlike the game.
            if (!this.blockEntity.m_58901_() && this.blockEntity.m_58898_()) {
                BlockPos pos = this.blockEntity.m_58899_();
                BlockState state = LevelChunk.this.m_8055_(pos);
                if (this.blockEntity.m_58903_().m_155262_(state)) {
                    this.ticker.m_155252_(LevelChunk.this.level, pos, state, this.blockEntity);
                }
            }
        }

        // isRemoved / getPos
        @Override
        public boolean m_142220_() { return removed || this.blockEntity.m_58901_(); }

        @Override
        public BlockPos m_142689_() { return this.blockEntity.m_58899_(); }
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity: m_201971_ (fall) replaces a block by this
// entity; it falls with gravity and, on landing, places its block (posting Forge's BlockEvent.EntityPlaceEvent; cancelled ->
// the snapshot is put back) or drops it as an item when the spot is taken.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_49992_.m_49966_();
    // time / dropItem
    public int f_31942_;
    public boolean f_31943_ = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.f_20450_, level);
        this.blockState = state;
        m_6034_(x, y, z);
    }

    // fall: removes the block at pos and adds the falling entity in its place
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, state);
        level.m_7731_(pos, state.m_60819_().m_76188_(), 3);
        level.m_7967_(entity);
        return entity;
    }

    // getBlockState
    public BlockState m_31980_() { return blockState; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (blockState.m_60795_()) {
            m_146870_();
            return;
        }
        f_31942_++;
        moveWithGravity(0.04D, 0.98D);
        Level level = m_9236_();
        if (level.m_5776_() || m_213877_()) return;
        if (m_20096_()) {
            land(level);
        } else if (f_31942_ > 600) {
            if (f_31943_) Block.m_49840_(level, m_20183_(), new net.minecraft.world.item.ItemStack(blockState.m_60734_()));
            m_146870_();
        }
    }

    private void land(Level level) {
        BlockPos pos = m_20183_();
        m_146870_();
        BlockState there = level.m_8055_(pos);
        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
        // Unlike the game, this stub never checks whether the block can survive at the spot and
        // never calls the block's landing callback. With DropItem off, a blocked landing leaves
        // nothing behind.
        if (there.m_247087_() && level.m_7731_(pos, blockState, 3)) {
            BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(snapshot, level.m_8055_(pos.m_7495_()), this);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                snapshot.restore(true, false);
            }
        } else if (f_31943_) {
            Block.m_49840_(level, pos, new net.minecraft.world.item.ItemStack(blockState.m_60734_()));
        }
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        blockState = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("BlockState"));
        f_31942_ = tag.m_128451_("Time");
        if (tag.m_128441_("DropItem")) f_31943_ = tag.m_128471_("DropItem");
    }

    /**
     * This stub saves only BlockState, Time and DropItem, whereas the game's entity also keeps
     * TileEntityData and its fall-damage settings.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("BlockState", NbtUtils.m_129202_(blockState));
        tag.m_128405_("Time", f_31942_);
        tag.m_128379_("DropItem", f_31943_);
    }

    @Override
    public String toString() { return "FallingBlockEntity[" + blockState + " at " + m_20183_().m_123344_() + "]"; }
}

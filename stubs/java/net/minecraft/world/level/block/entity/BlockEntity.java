// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: data attached to a block position, saved to and
// loaded from NBT ("id", "x", "y", "z" metadata plus the subclass data and Forge's "ForgeData" persistent tag).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    protected boolean f_58859_;
    private BlockState blockState;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    // getLevel / setLevel / hasLevel
    public Level m_58904_() { return f_58857_; }
    public void m_142339_(Level level) { this.f_58857_ = level; }
    public boolean m_58898_() { return f_58857_ != null; }

    // getBlockPos / getBlockState / setBlockState / getType
    public BlockPos m_58899_() { return f_58858_; }
    public BlockState m_58900_() { return blockState; }
    public void m_155250_(BlockState state) { this.blockState = state; }
    public BlockEntityType<?> m_58903_() { return type; }

    // isRemoved / setRemoved / clearRemoved
    public boolean m_58901_() { return f_58859_; }
    public void m_7651_() { this.f_58859_ = true; }
    public void m_6339_() { this.f_58859_ = false; }

    // setChanged: marks the level's chunk as changed
    public void m_6596_() {
        if (f_58857_ != null) f_58857_.m_151543_(f_58858_);
    }

    // load / saveAdditional
    public void m_142466_(CompoundTag tag) {
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
    }

    protected void m_183515_(CompoundTag tag) {
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
    }

    // saveWithFullMetadata / saveWithId / saveWithoutMetadata
    public CompoundTag m_187480_() {
        CompoundTag tag = m_187482_();
        tag.m_128359_("id", BuiltInRegistries.f_257049_.m_7981_(type).toString());
        tag.m_128405_("x", f_58858_.m_123341_());
        tag.m_128405_("y", f_58858_.m_123342_());
        tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }

    public CompoundTag m_187481_() {
        CompoundTag tag = m_187482_();
        tag.m_128359_("id", BuiltInRegistries.f_257049_.m_7981_(type).toString());
        return tag;
    }

    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    // loadStatic: a new block entity of the tag's "id" type, loaded from the tag (null for an unknown id)
    public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        BlockEntityType<?> type = id == null ? null : BuiltInRegistries.f_257049_.m_7745_(id);
        if (type == null) return null;
        BlockEntity blockEntity = type.m_155264_(pos, state);
        blockEntity.m_142466_(tag);
        return blockEntity;
    }

    // Forge: getPersistentData / requestModelDataUpdate (no models here)
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public void requestModelDataUpdate() {
    }

    // getUpdateTag
    public CompoundTag m_5995_() { return m_187482_(); }

    @Override
    public String toString() { return getClass().getSimpleName() + "@" + f_58858_; }
}

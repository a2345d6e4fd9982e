// Stand-in for Minecraft's net.minecraft.world.entity.decoration.HangingEntity: an entity hung on a block face (item frame,
// painting). It breaks (dropping its item) when the block it hangs on is gone; saved with TileX/Y/Z and Facing.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public abstract class HangingEntity extends Entity {
    protected BlockPos f_31698_ = BlockPos.f_121853_;
    protected Direction f_31699_ = Direction.SOUTH;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos, Direction facing) {
        this(type, level);
        this.f_31698_ = pos;
        setDirection(facing);
    }

    protected void setDirection(Direction facing) {
        this.f_31699_ = facing;
        m_6034_(f_31698_.m_123341_() + 0.5D, f_31698_.m_123342_(), f_31698_.m_123343_() + 0.5D);
    }

    // getPos / getDirection
    public BlockPos m_31748_() { return f_31698_; }
    public Direction m_6350_() { return f_31699_; }

    // survives: the block behind must be there
    public boolean m_7088_() {
        return !m_9236_().m_8055_(f_31698_.m_121945_(f_31699_.m_122424_())).m_60795_();
    }

    // the item dropped when broken
    protected abstract ItemStack dropItem();

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().m_5776_() && f_19797_ % 100 == 0 && !m_213877_() && !m_7088_()) {
            m_146870_();
            Block.m_49840_(m_9236_(), f_31698_, dropItem());
        }
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        f_31698_ = new BlockPos(tag.m_128451_("TileX"), tag.m_128451_("TileY"), tag.m_128451_("TileZ"));
        setDirection(Direction.m_122376_(tag.m_128445_("Facing")));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("TileX", f_31698_.m_123341_());
        tag.m_128405_("TileY", f_31698_.m_123342_());
        tag.m_128405_("TileZ", f_31698_.m_123343_());
        tag.m_128344_("Facing", (byte) f_31699_.m_122411_());
    }
}

// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.entities.NuProjectileEntity: base of ability projectiles. Each
// server tick it runs onTickEvent, then moves by its motion in quarter-block steps; on reaching a non-air block it
// calls triggerBlockHitEvents (declared here for the project's NuProjectileEntityMixin), which breaks the blocks
// within blockBreakRadius through NuWorld and removes the projectile. It also disappears after its life time.
package xyz.pixelatedw.mineminenomi.api.entities;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import xyz.pixelatedw.mineminenomi.api.NuWorld;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

public abstract class NuProjectileEntity extends Entity {
    private LivingEntity owner;
    private IAbility parent;
    private int life = 60;
    private int blockBreakRadius = 1;

    protected NuProjectileEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public LivingEntity getOwner() {
        return this.owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public Optional<IAbility> getParent() {
        return Optional.ofNullable(this.parent);
    }

    public void setParent(IAbility parent) {
        this.parent = parent;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public void setBlockBreakRadius(int radius) {
        this.blockBreakRadius = radius;
    }

    // Starts at the shooter's eyes, flying where it looks.
    public void shoot(LivingEntity shooter, float speed) {
        Vec3 look = shooter.m_20154_();
        this.m_6034_(shooter.m_20185_() + look.f_82479_, shooter.m_20188_() - 0.2D + look.f_82480_, shooter.m_20189_() + look.f_82481_);
        this.m_20256_(look.m_82490_(speed));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) {
            return;
        }
        if (--this.life < 0) {
            this.m_146870_();
            return;
        }
        this.onTickEvent();
        if (this.m_213877_()) {
            return;
        }
        Vec3 start = this.m_20182_();
        Vec3 motion = this.m_20184_();
        int steps = Math.max(1, (int) Math.ceil(motion.m_82553_() / 0.25D));
        for (int i = 1; i <= steps; i++) {
            Vec3 point = start.m_82549_(motion.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
            if (!this.m_9236_().m_8055_(pos).m_60795_()) {
                Direction face = Direction.m_122366_(-motion.f_82479_, -motion.f_82480_, -motion.f_82481_);
                this.triggerBlockHitEvents(new BlockHitResult(point, face, pos, false));
                return;
            }
        }
        this.m_6034_(start.f_82479_ + motion.f_82479_, start.f_82480_ + motion.f_82480_, start.f_82481_ + motion.f_82481_);
    }

    // Called every server tick before the projectile moves.
    public void onTickEvent() {
    }

    public void triggerBlockHitEvents(BlockHitResult hit) {
        BlockPos center = hit.m_82425_();
        int r = this.blockBreakRadius;
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    if (x * x + y * y + z * z <= r * r) {
                        NuWorld.setBlockState(this.m_9236_(), center.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3, BlockProtectionRule.DEFAULT);
                    }
                }
            }
        }
        this.m_146870_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag nbt) {
        this.life = nbt.m_128451_("life");
    }

    @Override
    protected void m_7380_(CompoundTag nbt) {
        nbt.m_128405_("life", this.life);
    }
}

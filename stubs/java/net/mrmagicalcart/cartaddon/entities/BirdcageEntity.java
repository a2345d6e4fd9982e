// Stand-in for cartaddon's net.mrmagicalcart.cartaddon.entities.BirdcageEntity (Torikago): a cage of strings around its
// owner that shrinks each tick. Living entities (other than the owner) caught at or beyond its wall are pushed back
// inward, and clearBlockingBlocks (hooked by the project's CartAddonBirdcageEntityMixin) cuts away, through MMNM's
// NuWorld, the blocks in the way of that push. Plain own code.
package net.mrmagicalcart.cartaddon.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.mrmagicalcart.cartaddon.CartAddonMod;

import xyz.pixelatedw.mineminenomi.api.NuWorld;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

public class BirdcageEntity extends Entity {
    private static final float MIN_RADIUS = 3.0F;

    private LivingEntity owner;
    private float radius = 12.0F;
    private int life = 600;

    public BirdcageEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public BirdcageEntity(Level level, LivingEntity owner, float radius) {
        this(CartAddonMod.BIRDCAGE, level);
        this.owner = owner;
        this.radius = radius;
        this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
    }

    public float getRadius() {
        return this.radius;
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
        this.radius = Math.max(MIN_RADIUS, this.radius - 0.02F);
        double reach = this.radius + 2.0D;
        AABB box = new AABB(this.m_20185_() - reach, this.m_20186_() - reach, this.m_20189_() - reach,
                this.m_20185_() + reach, this.m_20186_() + reach, this.m_20189_() + reach);
        for (LivingEntity caught : this.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (caught == this.owner) {
                continue;
            }
            double dx = caught.m_20185_() - this.m_20185_();
            double dz = caught.m_20189_() - this.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance < this.radius || distance == 0.0D) {
                continue;
            }
            Vec3 outwardNormal = new Vec3(dx / distance, 0.0D, dz / distance);
            this.clearBlockingBlocks(caught, outwardNormal, caught instanceof Player);
            caught.m_20256_(outwardNormal.m_82490_(-0.5D));
        }
    }

    // Clears the blocks just inside the caught entity (two high for a player), so the cage can push it inward.
    // Returns how many blocks were cut.
    public int clearBlockingBlocks(Entity caughtEntity, Vec3 outwardNormal, boolean caughtPlayer) {
        BlockPos inward = BlockPos.m_274561_(caughtEntity.m_20185_() - outwardNormal.f_82479_,
                caughtEntity.m_20186_(), caughtEntity.m_20189_() - outwardNormal.f_82481_);
        int cleared = 0;
        int height = caughtPlayer ? 2 : 1;
        for (int i = 0; i < height; i++) {
            BlockPos pos = inward.m_6630_(i);
            if (!this.m_9236_().m_8055_(pos).m_60795_()
                    && NuWorld.setBlockState(this.m_9236_(), pos, Blocks.f_50016_.m_49966_(), 3, BlockProtectionRule.DEFAULT)) {
                cleared++;
            }
        }
        return cleared;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag nbt) {
        this.radius = nbt.m_128457_("radius");
        this.life = nbt.m_128451_("life");
    }

    @Override
    protected void m_7380_(CompoundTag nbt) {
        nbt.m_128350_("radius", this.radius);
        nbt.m_128405_("life", this.life);
    }
}

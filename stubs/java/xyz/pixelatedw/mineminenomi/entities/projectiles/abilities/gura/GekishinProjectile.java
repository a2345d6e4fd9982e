// Stand-in for MMNM's GekishinProjectile: a short-lived quake shot. Every tick (onTickEvent, which the project's
// GekishinProjectileMixin replaces when its config switch is on) it puffs smoke, explodes with power 8 and launches
// the blocks the blast tore out as falling blocks.
package xyz.pixelatedw.mineminenomi.entities.projectiles.abilities.gura;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import xyz.pixelatedw.mineminenomi.api.WyHelper;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityExplosion;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ExplosionComponent;
import xyz.pixelatedw.mineminenomi.api.entities.NuProjectileEntity;
import xyz.pixelatedw.mineminenomi.api.util.Interval;
import xyz.pixelatedw.mineminenomi.init.ModEntities;
import xyz.pixelatedw.mineminenomi.init.ModParticleTypes;
import xyz.pixelatedw.mineminenomi.particles.data.SimpleParticleData;

public class GekishinProjectile extends NuProjectileEntity {
    private Interval explosionInterval = new Interval(4);

    public GekishinProjectile(EntityType<?> type, Level level) {
        super(type, level);
        this.setLife(5);
    }

    public GekishinProjectile(Level level, LivingEntity owner, IAbility parent) {
        this(ModEntities.GEKISHIN, level);
        this.setOwner(owner);
        this.setParent(parent);
    }

    @Override
    public void onTickEvent() {
        ServerLevel level = (ServerLevel) this.m_9236_();
        for (int i = 0; i < 32; i++) {
            if (this.explosionInterval.canTick()) {
                level.m_8767_(ParticleTypes.f_123813_, this.m_20185_() + WyHelper.randomDouble() * 1.5D,
                        this.m_20186_() + WyHelper.randomDouble() * 1.5D, this.m_20189_() + WyHelper.randomDouble() * 1.5D,
                        1, 0.0D, 0.0D, 0.0D, 0.0D);
            } else {
                SimpleParticleData data = new SimpleParticleData(
                        WyHelper.randomDouble() > 0.5D ? ModParticleTypes.MOKU.get() : ModParticleTypes.MOKU2.get());
                data.setLife(10);
                data.setSize(10.0F);
                WyHelper.spawnParticles(data, level, this.m_20185_() + WyHelper.randomDouble() * 5.0D,
                        this.m_20186_() + WyHelper.randomDouble() * 5.0D, this.m_20189_() + WyHelper.randomDouble() * 5.0D);
            }
        }
        ExplosionComponent.createExplosion(this.getParent().orElse(null), comp -> {
            AbilityExplosion explosion = comp.createExplosion(this, this.getOwner(), this.m_20185_(), this.m_20186_(), this.m_20189_(), 8.0F);
            explosion.setStaticBlockResistance(1.35F);
            explosion.setProtectOwnerFromFalling(true);
            explosion.setExplosionSound(false);
            explosion.setSmokeParticles(null);
            explosion.setStaticDamage(15.0F);
            explosion.addRemovedBlocksToList();
            explosion.m_46061_();
            for (Map.Entry<BlockPos, BlockState> removed : explosion.getRemovedBlocks().entrySet()) {
                FallingBlockEntity block = FallingBlockEntity.m_201971_(level, removed.getKey(), removed.getValue());
                if (block != null) {
                    block.m_20256_(new Vec3(WyHelper.randomDouble() * 0.5D, 0.9D, WyHelper.randomDouble() * 0.5D));
                }
            }
        });
    }
}

// Stand-in for cartaddon's net.mrmagicalcart.cartaddon.abilities.guraextra.NewShimaYurashiAbility: a charged quake that
// tears up the ground around the user while charging (the blocks are thrown up as falling blocks, kept in entityBlocks) and
// hurls them forward when the charge ends (endChargeEvent). Plain own code.
package net.mrmagicalcart.cartaddon.abilities.guraextra;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import xyz.pixelatedw.mineminenomi.api.NuWorld;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

public class NewShimaYurashiAbility extends Ability {
    private final List<FallingBlockEntity> entityBlocks = new ArrayList<>();
    private final int radius;
    private final int depth;
    private final double lift;
    private final double throwSpeed;

    public NewShimaYurashiAbility(AbilityCore<NewShimaYurashiAbility> core) {
        this(core, 20, 3, 1, 0.5D, 1.5D);
    }

    // The stronger cartaddon quakes reuse this one with a wider, deeper ring.
    protected NewShimaYurashiAbility(AbilityCore<?> core, int chargeTime, int radius, int depth, double lift, double throwSpeed) {
        super(core);
        this.radius = radius;
        this.depth = depth;
        this.lift = lift;
        this.throwSpeed = throwSpeed;
        this.setMaxChargeTime(chargeTime);
        this.addStartChargeEvent(this::startChargeEvent);
        this.addEndChargeEvent(this::endChargeEvent);
    }

    // Lifts the ground blocks in a ring around the user.
    public void startChargeEvent(LivingEntity entity, IAbility ability) {
        Level level = entity.m_9236_();
        BlockPos center = entity.m_20183_().m_7495_();
        this.entityBlocks.clear();
        for (int x = -this.radius; x <= this.radius; x++) {
            for (int z = -this.radius; z <= this.radius; z++) {
                int distSq = x * x + z * z;
                if (distSq < 4 || distSq > this.radius * this.radius) {
                    continue;
                }
                for (int y = 0; y > -this.depth; y--) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // The block is torn out through NuWorld, so protected areas and no-grief rules apply.
                    if (state.m_60795_() || !NuWorld.setBlockState(level, pos, Blocks.f_50016_.m_49966_(), 3, BlockProtectionRule.DEFAULT)) {
                        continue;
                    }
                    FallingBlockEntity block = FallingBlockEntity.m_201971_(level, pos, state);
                    if (block != null) {
                        block.m_20256_(new Vec3(0.0D, this.lift, 0.0D));
                        this.entityBlocks.add(block);
                    }
                }
            }
        }
    }

    // Hurls the lifted blocks the way the user looks.
    public void endChargeEvent(LivingEntity entity, IAbility ability) {
        Vec3 look = entity.m_20154_();
        for (FallingBlockEntity block : this.entityBlocks) {
            if (!block.m_213877_()) {
                block.m_20256_(new Vec3(look.f_82479_ * this.throwSpeed, this.lift - 0.1D, look.f_82481_ * this.throwSpeed));
            }
        }
        this.entityBlocks.clear();
    }
}

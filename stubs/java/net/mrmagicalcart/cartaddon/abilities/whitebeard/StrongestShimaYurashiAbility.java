// Stand-in for cartaddon's net.mrmagicalcart.cartaddon.abilities.whitebeard.StrongestShimaYurashiAbility: the stronger
// charged quake: throws up a wider ring of ground while charging (entityBlocks) and hurls it forward at the end of the
// charge (endChargeEvent). Plain own code.
package net.mrmagicalcart.cartaddon.abilities.whitebeard;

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

public class StrongestShimaYurashiAbility extends Ability {
    private static final int RADIUS = 5;

    private final List<FallingBlockEntity> entityBlocks = new ArrayList<>();

    public StrongestShimaYurashiAbility(AbilityCore<StrongestShimaYurashiAbility> core) {
        super(core);
        this.setMaxChargeTime(30);
        this.addStartChargeEvent(this::startChargeEvent);
        this.addEndChargeEvent(this::endChargeEvent);
    }

    // Lifts two layers of ground in a ring around the user.
    public void startChargeEvent(LivingEntity entity, IAbility ability) {
        Level level = entity.m_9236_();
        BlockPos center = entity.m_20183_().m_7495_();
        this.entityBlocks.clear();
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                int distSq = x * x + z * z;
                if (distSq < 4 || distSq > RADIUS * RADIUS) {
                    continue;
                }
                for (int y = 0; y >= -1; y--) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // The block is torn out through NuWorld, so protected areas and no-grief rules apply.
                    if (state.m_60795_() || !NuWorld.setBlockState(level, pos, Blocks.f_50016_.m_49966_(), 3, BlockProtectionRule.DEFAULT)) {
                        continue;
                    }
                    FallingBlockEntity block = FallingBlockEntity.m_201971_(level, pos, state);
                    if (block != null) {
                            block.m_20256_(new Vec3(0.0D, 0.8D, 0.0D));
                        this.entityBlocks.add(block);
                    }
                }
            }
        }
    }

    public void endChargeEvent(LivingEntity entity, IAbility ability) {
        Vec3 look = entity.m_20154_();
        for (FallingBlockEntity block : this.entityBlocks) {
            if (!block.m_213877_()) {
                block.m_20256_(new Vec3(look.f_82479_ * 2.0D, 0.5D, look.f_82481_ * 2.0D));
            }
        }
        this.entityBlocks.clear();
    }
}

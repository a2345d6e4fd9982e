// Stand-in for an MMNM block-placing ability (Hie Hie's Ice Age): freezes the ground within 6 blocks of the user over the
// next ticks (a BlockQueue), raises a ring of ice at the edge (SimpleBlockPlacer, into air only) and scatters ice on
// the ground inside (RandomBlockPlacer, into air only).
package xyz.pixelatedw.mineminenomi.abilities.hie;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.blockgen.BlockQueue;
import xyz.pixelatedw.mineminenomi.api.blockgen.RandomBlockPlacer;
import xyz.pixelatedw.mineminenomi.api.blockgen.SimpleBlockPlacer;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

public class IceAgeAbility extends Ability {
    private static final int RADIUS = 6;

    private final SimpleBlockPlacer wallPlacer = new SimpleBlockPlacer();
    private final RandomBlockPlacer scatterPlacer = new RandomBlockPlacer(0.3F);

    public IceAgeAbility(AbilityCore<IceAgeAbility> core) {
        super(core);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity user, IAbility ability) {
        if (!(user.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BlockState ice = Blocks.f_50126_.m_49966_();
        BlockPos center = user.m_20183_();
        BlockQueue queue = new BlockQueue(level);
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                int distSq = x * x + z * z;
                if (distSq > RADIUS * RADIUS) {
                    continue;
                }
                BlockPos ground = new BlockPos(center.m_123341_() + x, center.m_123342_() - 1, center.m_123343_() + z);
                if (!level.m_8055_(ground).m_60795_()) {
                    queue.add(ground, ice);
                }
                BlockPos above = ground.m_7494_();
                if (distSq > (RADIUS - 1) * (RADIUS - 1)) {
                    this.wallPlacer.placeNext(level, above, ice, 3, BlockProtectionRule.AIR_ONLY);
                    this.wallPlacer.placeNext(level, above.m_7494_(), ice, 3, BlockProtectionRule.AIR_ONLY);
                } else if (distSq > 1) {
                    this.scatterPlacer.placeNext(level, above, ice, 3, BlockProtectionRule.AIR_ONLY);
                }
            }
        }
        queue.start();
    }
}

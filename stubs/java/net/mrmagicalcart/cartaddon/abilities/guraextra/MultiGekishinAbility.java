// Stand-in for a cartaddon Gura ability that throws debris (package guraextra): three quake blasts in a row ahead of
// the user; the blocks each blast tears out are launched upward as falling blocks. Plain own code.
package net.mrmagicalcart.cartaddon.abilities.guraextra;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityExplosion;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ExplosionComponent;

public class MultiGekishinAbility extends Ability {
    private final ExplosionComponent explosionComponent = new ExplosionComponent(this);

    public MultiGekishinAbility(AbilityCore<MultiGekishinAbility> core) {
        super(core);
        this.addComponents(this.explosionComponent);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        Vec3 look = entity.m_20154_();
        for (int i = 1; i <= 3; i++) {
            double distance = 4.0D * i;
            AbilityExplosion explosion = this.explosionComponent.createExplosion(entity, entity,
                    entity.m_20185_() + look.f_82479_ * distance, entity.m_20186_(), entity.m_20189_() + look.f_82481_ * distance, 3.0F);
            explosion.setStaticDamage(8.0F);
            explosion.addRemovedBlocksToList();
            explosion.m_46061_();
            for (Map.Entry<BlockPos, BlockState> removed : explosion.getRemovedBlocks().entrySet()) {
                FallingBlockEntity block = FallingBlockEntity.m_201971_(entity.m_9236_(), removed.getKey(), removed.getValue());
                if (block != null) {
                    block.m_20256_(new Vec3(look.f_82479_ * 0.3D, 0.8D, look.f_82481_ * 0.3D));
                }
            }
        }
    }
}

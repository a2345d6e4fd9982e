// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.abilities.gura.ShimaYurashiAbility: a charged quake. When the charge
// ends (endChargeEvent), an explosion 6 blocks ahead of the user tears up the ground; the torn blocks, remembered by the
// BlockTrackerComponent, are then launched as falling blocks. endChargeEvent calls BlockTrackerComponent.getPositions()
// for the project's ShimaYurashiAbilityMixin.
package xyz.pixelatedw.mineminenomi.abilities.gura;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityExplosion;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.BlockTrackerComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ExplosionComponent;

public class ShimaYurashiAbility extends Ability {
    private final BlockTrackerComponent blockTrackerComponent = new BlockTrackerComponent(this);
    private final ExplosionComponent explosionComponent = new ExplosionComponent(this);

    public ShimaYurashiAbility(AbilityCore<ShimaYurashiAbility> core) {
        super(core);
        this.addComponents(this.blockTrackerComponent, this.explosionComponent);
        this.setMaxChargeTime(20);
        this.addStartChargeEvent(this::startChargeEvent);
        this.addEndChargeEvent(this::endChargeEvent);
    }

    public void startChargeEvent(LivingEntity entity, IAbility ability) {
        this.blockTrackerComponent.clear();
    }

    public void endChargeEvent(LivingEntity entity, IAbility ability) {
        Vec3 look = entity.m_20154_();
        AbilityExplosion explosion = this.explosionComponent.createExplosion(entity, entity,
                entity.m_20185_() + look.f_82479_ * 6.0D, entity.m_20186_(), entity.m_20189_() + look.f_82481_ * 6.0D, 4.0F);
        explosion.setStaticDamage(10.0F);
        explosion.setProtectOwnerFromFalling(true);
        explosion.addRemovedBlocksToList();
        explosion.m_46061_();

        Set<BlockPos> positions = this.blockTrackerComponent.getPositions();
        for (BlockPos pos : positions) {
            BlockState state = this.blockTrackerComponent.getState(pos);
            FallingBlockEntity block = FallingBlockEntity.m_201971_(entity.m_9236_(), pos, state);
            if (block != null) {
                block.m_20256_(new Vec3(look.f_82479_ * 0.5D, 0.7D, look.f_82481_ * 0.5D));
            }
        }
    }
}

// Stand-in for the MMNM Gura ability that fires a GekishinProjectile the way the user looks.
package xyz.pixelatedw.mineminenomi.abilities.gura;

import net.minecraft.world.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ExplosionComponent;
import xyz.pixelatedw.mineminenomi.entities.projectiles.abilities.gura.GekishinProjectile;

public class GekishinAbility extends Ability {
    public GekishinAbility(AbilityCore<GekishinAbility> core) {
        super(core);
        this.addComponents(new ExplosionComponent(this));
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        GekishinProjectile projectile = new GekishinProjectile(entity.m_9236_(), entity, this);
        projectile.shoot(entity, 1.5F);
        entity.m_9236_().m_7967_(projectile);
    }
}

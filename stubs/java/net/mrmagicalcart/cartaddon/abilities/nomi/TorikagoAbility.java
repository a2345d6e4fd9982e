// Stand-in for cartaddon's Torikago (Birdcage) ability: spawns a BirdcageEntity around the user, or removes it again.
package net.mrmagicalcart.cartaddon.abilities.nomi;

import net.minecraft.world.entity.LivingEntity;
import net.mrmagicalcart.cartaddon.entities.BirdcageEntity;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class TorikagoAbility extends Ability {
    private BirdcageEntity cage;

    public TorikagoAbility(AbilityCore<TorikagoAbility> core) {
        super(core);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        if (this.cage != null && !this.cage.m_213877_()) {
            this.cage.m_146870_();
            this.cage = null;
            return;
        }
        this.cage = new BirdcageEntity(entity.m_9236_(), entity, 12.0F);
        entity.m_9236_().m_7967_(this.cage);
    }
}

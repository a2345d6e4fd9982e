// Stand-in for cartaddon's net.mrmagicalcart.cartaddon.abilities.whitebeard.StrongestShimaYurashiAbility: the stronger
// charged quake: throws up a wider ring, two layers deep, while charging (entityBlocks, kept by the guraextra quake it
// extends here) and hurls it forward at the end of the charge (endChargeEvent). Plain own code.
package net.mrmagicalcart.cartaddon.abilities.whitebeard;

import net.minecraft.world.entity.LivingEntity;
import net.mrmagicalcart.cartaddon.abilities.guraextra.NewShimaYurashiAbility;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class StrongestShimaYurashiAbility extends NewShimaYurashiAbility {
    public StrongestShimaYurashiAbility(AbilityCore<StrongestShimaYurashiAbility> core) {
        super(core, 30, 5, 2, 0.8D, 2.0D);
    }

    // Declared here too, as the add-on's mixin targets this class's own endChargeEvent.
    @Override
    public void endChargeEvent(LivingEntity entity, IAbility ability) {
        super.endChargeEvent(entity, ability);
    }
}

// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.abilities.IAbility: an ability instance held by an entity.
package xyz.pixelatedw.mineminenomi.api.abilities;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.util.Result;

public interface IAbility {
    AbilityCore<?> getCore();

    Component getDisplayName();

    Result canUse(LivingEntity entity);

    void use(LivingEntity entity);

    void tick(LivingEntity entity);
}

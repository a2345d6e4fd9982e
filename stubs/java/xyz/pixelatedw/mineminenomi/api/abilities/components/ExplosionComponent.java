// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.abilities.components.ExplosionComponent: makes AbilityExplosions
// that belong to an ability.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityExplosion;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class ExplosionComponent {
    private final IAbility ability;

    public ExplosionComponent(IAbility ability) {
        this.ability = ability;
    }

    // Hands the ability's explosion component (or a fresh one, also for a null ability) to the consumer.
    public static void createExplosion(IAbility ability, Consumer<ExplosionComponent> consumer) {
        ExplosionComponent component = ability instanceof Ability a ? a.getComponent(ExplosionComponent.class).orElse(null) : null;
        consumer.accept(component != null ? component : new ExplosionComponent(ability));
    }

    // source is what exploded (the user or a projectile), owner the entity behind it.
    public AbilityExplosion createExplosion(Entity source, LivingEntity owner, double x, double y, double z, float power) {
        return new AbilityExplosion(source.m_9236_(), source, owner, this.ability, x, y, z, power);
    }
}

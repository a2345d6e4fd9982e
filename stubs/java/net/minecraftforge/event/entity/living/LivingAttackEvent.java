// Stand-in for net.minecraftforge.event.entity.living.LivingAttackEvent: posted before a living entity is hurt;
// cancelling prevents the damage.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingAttackEvent extends LivingEvent {
    private final DamageSource source;

    // amount: the damage about to be dealt (not kept here).
    public LivingAttackEvent(LivingEntity entity, DamageSource source, float amount) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() {
        return this.source;
    }
}

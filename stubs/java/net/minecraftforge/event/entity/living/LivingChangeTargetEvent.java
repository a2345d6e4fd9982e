// Stand-in for net.minecraftforge.event.entity.living.LivingChangeTargetEvent: posted when a mob picks a new target;
// the poster uses getNewTarget() afterwards (null clears it); cancelling keeps the old target.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
    private LivingEntity newTarget;

    // originalTarget: the target the mob is about to take.
    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity originalTarget) {
        super(entity);
        this.newTarget = originalTarget;
    }

    public LivingEntity getNewTarget() {
        return this.newTarget;
    }

    public void setNewTarget(LivingEntity newTarget) {
        this.newTarget = newTarget;
    }
}

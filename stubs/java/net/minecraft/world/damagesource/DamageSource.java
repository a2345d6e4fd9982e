// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (added by helper B for Forge's living events):
// the entity responsible for damage (m_7639_) and the entity that dealt it directly (m_7640_); both may be null.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(Entity directEntity, Entity causingEntity) {
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Entity m_7639_() {
        return this.causingEntity;
    }

    public Entity m_7640_() {
        return this.directEntity;
    }
}

// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: makes the damage sources the stand-ins use.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;

public class DamageSources {
    // generic / mobAttack / playerAttack / explosion
    public DamageSource m_269425_() { return new DamageSource(null, null); }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(mob, mob); }
    public DamageSource m_269075_(Player player) { return new DamageSource(player, player); }
    /**
     * Uses one entity as both direct and causing source, whereas the game separates the exploding
     * entity from its igniter.
     */
    public DamageSource m_269093_(Explosion explosion) {
        Entity source = explosion == null ? null : explosion.m_252906_();
        return new DamageSource(source, source);
    }
}

/*
 * Exposes the private optional ability field of AbilityExplosion through a generated Mixin
 * accessor, so addon code can read it, which may be empty.
 */
package com.pelnera.mmnmaddon.mixin;

import java.util.Optional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityExplosion;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

@Mixin(value = AbilityExplosion.class, remap = false)
public interface AbilityExplosionAccessor {
    @Accessor("ability")
    Optional<IAbility> solsmmnmaddon$getAbility();
}

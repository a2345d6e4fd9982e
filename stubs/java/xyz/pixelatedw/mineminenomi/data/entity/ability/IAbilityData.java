// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData: the abilities an entity has equipped.
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.Set;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public interface IAbilityData {
    Set<IAbility> getEquippedAbilities();

    // Equips a new instance of the core unless one is already equipped; returns the equipped instance.
    <A extends IAbility> A equipAbility(AbilityCore<A> core);

    <A extends IAbility> A getEquippedAbility(AbilityCore<A> core);

    boolean removeEquippedAbility(AbilityCore<?> core);
}

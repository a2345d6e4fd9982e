// Stand-in for MMNM's ability capability: each living entity object gets its own IAbilityData (kept in memory only,
// not saved with the entity).
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class AbilityCapability {
    private static final Map<LivingEntity, IAbilityData> DATA = new WeakHashMap<>();

    public static Optional<IAbilityData> get(LivingEntity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        synchronized (DATA) {
            return Optional.of(DATA.computeIfAbsent(entity, e -> new AbilityData()));
        }
    }

    private static class AbilityData implements IAbilityData {
        private final Set<IAbility> equipped = new LinkedHashSet<>();

        @Override
        public Set<IAbility> getEquippedAbilities() {
            return Collections.unmodifiableSet(this.equipped);
        }

        @Override
        public <A extends IAbility> A equipAbility(AbilityCore<A> core) {
            A existing = this.getEquippedAbility(core);
            if (existing != null) {
                return existing;
            }
            A ability = core.createAbility();
            this.equipped.add(ability);
            return ability;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <A extends IAbility> A getEquippedAbility(AbilityCore<A> core) {
            for (IAbility ability : this.equipped) {
                if (ability.getCore() == core) {
                    return (A) ability;
                }
            }
            return null;
        }

        @Override
        public boolean removeEquippedAbility(AbilityCore<?> core) {
            return this.equipped.removeIf(ability -> ability.getCore() == core);
        }
    }
}

// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore: the registered kind of an ability
// (id, name, factory); the registry itself is ModAbilities.
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class AbilityCore<A extends IAbility> {
    private final ResourceLocation registryKey;
    private final String name;
    private final Function<AbilityCore<A>, A> factory;

    public AbilityCore(ResourceLocation registryKey, String name, Function<AbilityCore<A>, A> factory) {
        this.registryKey = registryKey;
        this.name = name;
        this.factory = factory;
    }

    public ResourceLocation getRegistryKey() {
        return this.registryKey;
    }

    public Component getLocalizedName() {
        return Component.m_237113_(this.name);
    }

    public A createAbility() {
        return this.factory.apply(this);
    }

    @Override
    public String toString() {
        return this.registryKey.toString();
    }
}

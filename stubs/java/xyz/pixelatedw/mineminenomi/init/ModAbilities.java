// Stand-in for MMNM's ability registry: the ability cores by id. MMNM's own abilities that the add-on deals with are
// registered here; other mods (cartaddon) add theirs with register().
package xyz.pixelatedw.mineminenomi.init;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import xyz.pixelatedw.mineminenomi.abilities.gura.GekishinAbility;
import xyz.pixelatedw.mineminenomi.abilities.gura.ShimaYurashiAbility;
import xyz.pixelatedw.mineminenomi.abilities.hie.IceAgeAbility;
import xyz.pixelatedw.mineminenomi.abilities.ope.RoomAbility;
import xyz.pixelatedw.mineminenomi.abilities.ope.ShamblesAbility;
import xyz.pixelatedw.mineminenomi.abilities.ope.TaktAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class ModAbilities {
    private static final Map<ResourceLocation, AbilityCore<?>> REGISTRY = new LinkedHashMap<>();

    public static final AbilityCore<ShimaYurashiAbility> SHIMA_YURASHI = register(
            new AbilityCore<>(id("shima_yurashi"), "Shima Yurashi", ShimaYurashiAbility::new));
    public static final AbilityCore<GekishinAbility> GEKISHIN = register(
            new AbilityCore<>(id("gekishin"), "Gekishin", GekishinAbility::new));
    public static final AbilityCore<RoomAbility> ROOM = register(
            new AbilityCore<>(id("room"), "Room", RoomAbility::new));
    public static final AbilityCore<TaktAbility> TAKT = register(
            new AbilityCore<>(id("takt"), "Takt", TaktAbility::new));
    public static final AbilityCore<ShamblesAbility> SHAMBLES = register(
            new AbilityCore<>(id("shambles"), "Shambles", ShamblesAbility::new));
    public static final AbilityCore<IceAgeAbility> ICE_AGE = register(
            new AbilityCore<>(id("ice_age"), "Ice Age", IceAgeAbility::new));

    private static ResourceLocation id(String path) {
        return new ResourceLocation("mineminenomi", path);
    }

    public static <A extends IAbility> AbilityCore<A> register(AbilityCore<A> core) {
        REGISTRY.put(core.getRegistryKey(), core);
        return core;
    }

    public static AbilityCore<?> get(ResourceLocation id) {
        return REGISTRY.get(id);
    }

    public static Collection<AbilityCore<?>> getAll() {
        return Collections.unmodifiableCollection(REGISTRY.values());
    }
}

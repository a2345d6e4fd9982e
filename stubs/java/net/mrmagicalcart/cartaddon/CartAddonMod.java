// Stand-in for the cartaddon mod's entry point: register() adds cartaddon's abilities to MMNM's ability registry and
// hooks its Forge listener (Stella Split's right click). It runs once: when the host constructs this @Mod class, or
// when the host calls register() itself.
package net.mrmagicalcart.cartaddon;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.mrmagicalcart.cartaddon.abilities.guraextra.MultiGekishinAbility;
import net.mrmagicalcart.cartaddon.abilities.guraextra.NewShimaYurashiAbility;
import net.mrmagicalcart.cartaddon.abilities.nomi.StellaSplitAbility;
import net.mrmagicalcart.cartaddon.abilities.nomi.TorikagoAbility;
import net.mrmagicalcart.cartaddon.abilities.whitebeard.StrongestShimaYurashiAbility;
import net.mrmagicalcart.cartaddon.entities.BirdcageEntity;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

@Mod(CartAddonMod.MOD_ID)
public class CartAddonMod {
    public static final String MOD_ID = "cartaddon";

    public static final AbilityCore<TorikagoAbility> TORIKAGO =
            new AbilityCore<>(id("torikago"), "Torikago", TorikagoAbility::new);
    public static final AbilityCore<StellaSplitAbility> STELLA_SPLIT =
            new AbilityCore<>(id("stella_split"), "Stella Split", StellaSplitAbility::new);
    public static final AbilityCore<NewShimaYurashiAbility> NEW_SHIMA_YURASHI =
            new AbilityCore<>(id("new_shima_yurashi"), "Shima Yurashi (cartaddon)", NewShimaYurashiAbility::new);
    public static final AbilityCore<StrongestShimaYurashiAbility> STRONGEST_SHIMA_YURASHI =
            new AbilityCore<>(id("strongest_shima_yurashi"), "Strongest Shima Yurashi", StrongestShimaYurashiAbility::new);
    public static final AbilityCore<MultiGekishinAbility> MULTI_GEKISHIN =
            new AbilityCore<>(id("multi_gekishin"), "Multi Gekishin", MultiGekishinAbility::new);

    public static final EntityType<BirdcageEntity> BIRDCAGE =
            EntityType.Builder.<BirdcageEntity>m_20704_(BirdcageEntity::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20712_("cartaddon:birdcage");

    private static boolean registered;

    public CartAddonMod() {
        register();
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        ModAbilities.register(TORIKAGO);
        ModAbilities.register(STELLA_SPLIT);
        ModAbilities.register(NEW_SHIMA_YURASHI);
        ModAbilities.register(STRONGEST_SHIMA_YURASHI);
        ModAbilities.register(MULTI_GEKISHIN);
        MinecraftForge.EVENT_BUS.register(StellaSplitAbility.class);
    }
}

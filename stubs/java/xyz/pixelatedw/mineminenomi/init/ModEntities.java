// Stand-in for MMNM's entity type registry: the entity types of MMNM's stand-in projectiles.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import xyz.pixelatedw.mineminenomi.entities.projectiles.abilities.gura.GekishinProjectile;

public class ModEntities {
    public static final EntityType<GekishinProjectile> GEKISHIN =
            EntityType.Builder.<GekishinProjectile>m_20704_(GekishinProjectile::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F).m_20712_("mineminenomi:gekishin");
}

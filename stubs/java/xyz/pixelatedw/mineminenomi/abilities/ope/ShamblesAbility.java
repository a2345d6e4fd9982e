// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.abilities.ope.ShamblesAbility: swaps places. SINGLE mode swaps the
// user with what they look at (an entity, or a block, which moves to where the user stood); MULTI mode swaps the user
// with the nearest living entity within 20 blocks.
package xyz.pixelatedw.mineminenomi.abilities.ope;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import xyz.pixelatedw.mineminenomi.api.NuWorld;
import xyz.pixelatedw.mineminenomi.api.WyHelper;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AltModeComponent;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

public class ShamblesAbility extends Ability {
    public enum Mode {
        SINGLE, MULTI
    }

    private final AltModeComponent<Mode> altModeComponent = new AltModeComponent<>(this, Mode.class, Mode.SINGLE);

    public ShamblesAbility(AbilityCore<ShamblesAbility> core) {
        super(core);
        this.addComponents(this.altModeComponent);
        this.addUseEvent(this::onUseEvent);
    }

    public AltModeComponent<Mode> getAltModeComponent() {
        return this.altModeComponent;
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        Level level = entity.m_9236_();
        if (this.altModeComponent.getCurrentMode() == Mode.SINGLE) {
            HitResult hit = WyHelper.rayTraceBlocksAndEntities(entity, 64.0D);
            if (hit instanceof EntityHitResult entityHit) {
                swap(entity, entityHit.m_82443_());
            } else if (hit.m_6662_() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit) {
                BlockPos target = blockHit.m_82425_();
                BlockPos userPos = entity.m_20183_();
                BlockState targetState = level.m_8055_(target);
                BlockState userState = level.m_8055_(userPos);
                if (NuWorld.setBlockState(level, target, userState, 3, BlockProtectionRule.DEFAULT)) {
                    NuWorld.setBlockState(level, userPos, targetState, 3, BlockProtectionRule.DEFAULT);
                    entity.m_6021_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D);
                }
            }
            return;
        }
        AABB box = new AABB(entity.m_20185_() - 20, entity.m_20186_() - 20, entity.m_20189_() - 20,
                entity.m_20185_() + 20, entity.m_20186_() + 20, entity.m_20189_() + 20);
        LivingEntity nearest = null;
        for (LivingEntity other : level.m_45976_(LivingEntity.class, box)) {
            if (other != entity && (nearest == null || other.m_20280_(entity) < nearest.m_20280_(entity))) {
                nearest = other;
            }
        }
        if (nearest != null) {
            swap(entity, nearest);
        }
    }

    private static void swap(Entity a, Entity b) {
        double x = a.m_20185_();
        double y = a.m_20186_();
        double z = a.m_20189_();
        a.m_6021_(b.m_20185_(), b.m_20186_(), b.m_20189_());
        b.m_6021_(x, y, z);
    }
}

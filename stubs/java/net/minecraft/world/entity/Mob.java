// Stand-in for Minecraft's net.minecraft.world.entity.Mob: a mob with a target (setTarget posts Forge's LivingChangeTargetEvent),
// persistence and finalizeSpawn. Hostile ones (MONSTER category) look for the nearest player within 16 blocks each second,
// walk towards their target and hit it (3 damage) when within 2 blocks.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean persistenceRequired;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    // getTarget / setTarget
    public LivingEntity m_5448_() { return target; }

    public void m_6710_(LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }

    // setPersistenceRequired / isPersistenceRequired
    public void m_21530_() { this.persistenceRequired = true; }
    public boolean m_21532_() { return persistenceRequired; }

    // finalizeSpawn
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        // This stub only hands back the group data. The game's version also adds a random
        // follow-range bonus and picks left-handedness at random.
        return data;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_() || m_6095_().m_20674_() != MobCategory.MONSTER || !m_6084_()) return;
        // The target is dropped once it dies, leaves this level or gets more than 32 blocks away
        // (distances are squared, so 32 * 32 = 1024). The game targets through AI goals instead.
        if (target != null && (!target.m_6084_() || target.m_9236_() != m_9236_() || target.m_20280_(this) > 32 * 32)) {
            m_6710_(null);
        }
        if (target == null && f_19797_ % 20 == 0) {
            Player nearest = null;
            for (Player player : m_9236_().m_6907_()) {
                if (player.m_5833_() || !player.m_6084_() || player.m_20280_(this) > 16 * 16) continue;
                if (nearest == null || player.m_20280_(this) < nearest.m_20280_(this)) nearest = player;
            }
            if (nearest != null) m_6710_(nearest);
        }
        if (target != null) {
            Vec3 to = target.m_20182_().m_82546_(m_20182_());
            double flat = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
            if (flat > 1.5D) {
                m_20334_(to.f_82479_ / flat * 0.2D, m_20184_().f_82480_, to.f_82481_ / flat * 0.2D);
            }
            if (f_19797_ % 20 == 0 && target.m_20280_(this) <= 4.0D) {
                target.m_6469_(m_9236_().m_269111_().m_269333_(this), 3.0F);
            }
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }
}

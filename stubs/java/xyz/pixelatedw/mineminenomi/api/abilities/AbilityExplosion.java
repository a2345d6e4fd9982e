// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.abilities.AbilityExplosion: an explosion caused by an ability.
// m_46061_ (explode) finds the blocks within the power radius (those whose explosion resistance is below three times the
// power) and the entities within twice it, posts Forge's
// ExplosionEvent.Detonate (listeners may shrink both lists), hurts the entities, then removes the blocks, collecting
// their drops through m_46067_ and dropping them. Fields `level` and `ability` and the methods m_46061_/m_46067_ are
// declared here for the project's ExplosionAbilityDropMixin and AbilityExplosionAccessor. Plain own code.
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

import xyz.pixelatedw.mineminenomi.api.abilities.components.BlockTrackerComponent;

public class AbilityExplosion extends Explosion {
    private static final SoundEvent EXPLODE_SOUND = new SoundEvent(new ResourceLocation("minecraft", "entity.generic.explode"));

    private Level level;
    private Optional<IAbility> ability;
    private final Entity source;
    private final LivingEntity owner;
    private final double x;
    private final double y;
    private final double z;
    private final float power;
    private float staticBlockResistance;
    private float staticDamage;
    private boolean protectOwnerFromFalling;
    private boolean explosionSound = true;
    private ParticleOptions smokeParticles;
    private boolean addRemovedBlocksToList;
    private final Map<BlockPos, BlockState> removedBlocks = new LinkedHashMap<>();

    public AbilityExplosion(Level level, Entity source, LivingEntity owner, IAbility ability, double x, double y, double z, float power) {
        super(level, source, x, y, z, power);
        this.level = level;
        this.ability = Optional.ofNullable(ability);
        this.source = source;
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
    }

    // Every block counts as having this resistance (0: each block's own).
    public void setStaticBlockResistance(float resistance) {
        this.staticBlockResistance = resistance;
    }

    // Every entity hit takes this damage (0: less with distance).
    public void setStaticDamage(float damage) {
        this.staticDamage = damage;
    }

    public void setProtectOwnerFromFalling(boolean protect) {
        this.protectOwnerFromFalling = protect;
    }

    public void setExplosionSound(boolean sound) {
        this.explosionSound = sound;
    }

    public void setSmokeParticles(ParticleOptions particles) {
        this.smokeParticles = particles;
    }

    // Remembers the removed blocks (and hands them to the ability's block tracker).
    public void addRemovedBlocksToList() {
        this.addRemovedBlocksToList = true;
    }

    public Map<BlockPos, BlockState> getRemovedBlocks() {
        return this.removedBlocks;
    }

    public Optional<IAbility> getAbility() {
        return this.ability;
    }

    @Override
    public void m_46061_() {
        // Returns on the client before any block is chosen, unlike vanilla Explosion, whose
        // explode also fills the block list on the client.
        if (this.level.m_5776_()) {
            return;
        }
        List<BlockPos> toBlow = this.m_46081_();
        toBlow.clear();
        int radius = (int) Math.ceil(this.power);
        BlockPos center = BlockPos.m_274561_(this.x, this.y, this.z);
        // Blocks are picked by a plain sphere and a resistance threshold, unlike vanilla, which
        // casts rays whose strength each block's resistance wears down.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz > this.power * this.power) {
                        continue;
                    }
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    BlockState state = this.level.m_8055_(pos);
                    if (state.m_60795_()) {
                        continue;
                    }
                    float resistance = this.staticBlockResistance > 0 ? this.staticBlockResistance : state.m_60734_().m_7325_();
                    if (resistance < this.power * 3.0F) {
                        toBlow.add(pos);
                    }
                }
            }
        }
        double reach = this.power * 2.0D;
        List<Entity> entities = new ArrayList<>(this.level.m_45933_(this.source,
                new AABB(this.x - reach, this.y - reach, this.z - reach, this.x + reach, this.y + reach, this.z + reach)));
        entities.remove(this.owner);
        if (MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this.level, this, entities))) {
            toBlow.clear();
            entities.clear();
        }

        for (Entity entity : entities) {
            double distance = Math.sqrt(entity.m_20275_(this.x, this.y, this.z));
            if (distance > reach) {
                continue;
            }
            // Damage falls off linearly with distance and ignores how much of the entity the blast
            // can see, unlike vanilla's exposure-weighted formula.
            float damage = this.staticDamage > 0 ? this.staticDamage : (float) (this.power * 2.0D * (1.0D - distance / reach));
            entity.m_6469_(this.level.m_269111_().m_269093_(this), damage);
        }

        ObjectArrayList<DropEntry> drops = new ObjectArrayList<>();
        // Blocks are removed and their drops collected here in explode, which vanilla leaves to
        // finalizeExplosion; the drops come without the explosion's loot context, so none are lost
        // to blast decay as in vanilla.
        for (BlockPos pos : toBlow) {
            BlockState state = this.level.m_8055_(pos);
            if (state.m_60795_()) {
                continue;
            }
            if (this.level instanceof ServerLevel serverLevel) {
                BlockEntity blockEntity = this.level.m_7702_(pos);
                for (ItemStack stack : Block.m_49869_(state, serverLevel, pos, blockEntity)) {
                    m_46067_(drops, stack, pos);
                }
            }
            this.level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
            if (this.addRemovedBlocksToList) {
                this.removedBlocks.put(pos, state);
                this.ability.ifPresent(a -> {
                    if (a instanceof Ability base) {
                        base.getComponent(BlockTrackerComponent.class).ifPresent(tracker -> tracker.track(pos, state));
                    }
                });
            }
        }
        for (DropEntry drop : drops) {
            Block.m_49840_(this.level, drop.pos(), drop.stack());
        }

        if (this.protectOwnerFromFalling && this.owner != null) {
            this.owner.f_19789_ = 0.0F;
        }
        if (this.explosionSound) {
            this.level.m_6263_(null, this.x, this.y, this.z, EXPLODE_SOUND, SoundSource.BLOCKS, 4.0F, 1.0F);
        }
        if (this.smokeParticles != null && this.level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(this.smokeParticles, this.x, this.y, this.z, 10, this.power / 2.0D, this.power / 2.0D, this.power / 2.0D, 0.0D);
        }
    }

    // Collects one drop of a removed block.
    private static void m_46067_(ObjectArrayList<DropEntry> drops, ItemStack stack, BlockPos pos) {
        // Each stack becomes its own entry, unlike vanilla Explosion's addBlockDrops, which merges
        // a stack into an earlier one at the same spot where the two can stack.
        if (!stack.m_41619_()) {
            drops.add(new DropEntry(stack, pos.m_7949_()));
        }
    }

    private record DropEntry(ItemStack stack, BlockPos pos) {
    }
}

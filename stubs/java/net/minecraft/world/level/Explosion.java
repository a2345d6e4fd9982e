// Stand-in for Minecraft's net.minecraft.world.level.Explosion: vanilla-like. m_46061_ (explode) casts rays from the centre,
// collecting the blocks whose resistance the ray's strength overcomes, and the entities within twice the radius; posts Forge's
// ExplosionEvent.Detonate (listeners may shrink both lists) and hurts the entities. m_46075_ (finalizeExplosion) removes the
// blocks and pops their drops (merged per position through m_46067_).
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final BlockInteraction blockInteraction;
    private final ObjectArrayList<BlockPos> toBlow = new ObjectArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this(level, source, x, y, z, radius, false, BlockInteraction.DESTROY);
    }

    /**
     * The fire argument is dropped, unlike Minecraft, which may set blocks near the blast alight.
     */
    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.blockInteraction = interaction;
    }

    // explode
    public void m_46061_() {
        Set<BlockPos> found = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                    double dx = i / 15.0F * 2.0F - 1.0F;
                    double dy = j / 15.0F * 2.0F - 1.0F;
                    double dz = k / 15.0F * 2.0F - 1.0F;
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= len;
                    dy /= len;
                    dz /= len;
                    float strength = radius * (0.7F + level.f_46441_.m_188501_() * 0.6F);
                    double px = x, py = y, pz = z;
                    for (; strength > 0.0F; strength -= 0.22500001F) {
                        BlockPos pos = BlockPos.m_274561_(px, py, pz);
                        if (level.m_151570_(pos)) break;
                        BlockState state = level.m_8055_(pos);
                        if (!state.m_60795_() || !state.m_60819_().m_76178_()) {
                            float resistance = state.m_60795_() ? 0.0F : state.m_60734_().m_7325_();
                            if (!state.m_60819_().m_76178_()) resistance = Math.max(resistance, 100.0F);
                            strength -= (resistance + 0.3F) * 0.3F;
                        }
                        if (strength > 0.0F && !state.m_60795_() && state.m_60734_().m_7325_() >= 0.0F) found.add(pos);
                        px += dx * 0.3F;
                        py += dy * 0.3F;
                        pz += dz * 0.3F;
                    }
                }
            }
        }
        if (blockInteraction != BlockInteraction.KEEP) toBlow.addAll(found);
        double reach = radius * 2.0F;
        List<Entity> entities = new ArrayList<>(level.m_45933_(source,
                new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1)));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
        for (Entity entity : entities) {
            double distance = Math.sqrt(entity.m_20275_(x, y, z)) / reach;
            if (distance > 1.0D) continue;
            double impact = 1.0D - distance;
            // Damage leaves out how much of the entity the blast can see, and no knockback is
            // given, unlike Minecraft.
            entity.m_6469_(level.m_269111_().m_269093_(this), (float) ((int) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D)));
        }
    }

    // finalizeExplosion
    public void m_46075_(boolean spawnParticles) {
        if (blockInteraction == BlockInteraction.KEEP) return;
        ObjectArrayList<DropEntry> drops = new ObjectArrayList<>();
        Collections.shuffle(toBlow, new java.util.Random(level.f_46441_.m_188505_()));
        for (BlockPos pos : toBlow) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            if (level instanceof ServerLevel serverLevel) {
                // DESTROY_WITH_DECAY drops everything just like DESTROY, unlike Minecraft, where
                // decay gives each drop a chance of one in the radius.
                for (ItemStack stack : Block.m_49869_(state, serverLevel, pos, level.m_7702_(pos))) m_46067_(drops, stack, pos.m_7949_());
            }
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        for (DropEntry drop : drops) Block.m_49840_(level, drop.pos, drop.stack);
    }

    // addBlockDrops: merges a stack into an earlier drop of the same item, else adds it
    private static void m_46067_(ObjectArrayList<DropEntry> drops, ItemStack stack, BlockPos pos) {
        for (DropEntry drop : drops) {
            // Merges only whole stacks whose sum stays at 64 or less, unlike Minecraft, which caps
            // merged explosion drops at 16 items.
            if (ItemStack.m_150942_(drop.stack, stack) && drop.stack.m_41613_() + stack.m_41613_() <= 64) {
                drop.stack.m_41769_(stack.m_41613_());
                return;
            }
        }
        drops.add(new DropEntry(stack.m_41777_(), pos));
    }

    private record DropEntry(ItemStack stack, BlockPos pos) {
    }

    // getToBlow / clearToBlow / getDirectSourceEntity / getIndirectSourceEntity
    public List<BlockPos> m_46081_() { return toBlow; }
    public void m_46080_() { toBlow.clear(); }
    public Entity m_252906_() { return source; }
    /**
     * Returns the same entity as the direct source, unlike Minecraft, which gives the owner or
     * igniter of projectiles and primed TNT.
     */
    public Entity m_253049_() { return source; }

    // Forge: getPosition
    public Vec3 getPosition() { return new Vec3(x, y, z); }

    public float radius() { return radius; }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY
    }
}

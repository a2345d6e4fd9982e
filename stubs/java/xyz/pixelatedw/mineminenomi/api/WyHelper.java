// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.WyHelper: the helpers the abilities and the add-on use (block
// search around a point, a look ray trace, random numbers, particles). Plain own code.
package xyz.pixelatedw.mineminenomi.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WyHelper {
    private static final Random RANDOM = new Random();

    // Non-air blocks within range (a sphere) of origin that are not of an ignored block and pass the predicate.
    public static List<BlockPos> getNearbyBlocks(BlockPos origin, LevelAccessor level, int range, Predicate<BlockPos> predicate,
            List<Block> ignoredBlocks) {
        List<BlockPos> result = new ArrayList<>();
        for (int x = -range; x <= range; x++) {
            for (int y = -range; y <= range; y++) {
                for (int z = -range; z <= range; z++) {
                    if (x * x + y * y + z * z > range * range) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_() || ignoredBlocks.contains(state.m_60734_())) {
                        continue;
                    }
                    if (predicate == null || predicate.test(pos)) {
                        result.add(pos);
                    }
                }
            }
        }
        return result;
    }

    // Walks the look direction from the eyes in quarter-block steps; the first living entity or non-air block hit
    // wins. A miss is a MISS BlockHitResult at the end of the ray, like vanilla.
    public static HitResult rayTraceBlocksAndEntities(LivingEntity entity, double distance) {
        Level level = entity.m_9236_();
        Vec3 start = new Vec3(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
        Vec3 look = entity.m_20154_();
        for (double d = 0.25D; d <= distance; d += 0.25D) {
            Vec3 point = start.m_82549_(look.m_82490_(d));
            AABB box = new AABB(point.f_82479_ - 0.5D, point.f_82480_ - 0.5D, point.f_82481_ - 0.5D,
                    point.f_82479_ + 0.5D, point.f_82480_ + 0.5D, point.f_82481_ + 0.5D);
            for (LivingEntity other : level.m_45976_(LivingEntity.class, box)) {
                if (other != entity && other.m_20191_().m_82390_(point)) {
                    return new EntityHitResult(other, point);
                }
            }
            BlockPos pos = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
            if (!level.m_8055_(pos).m_60795_()) {
                return new BlockHitResult(point, Direction.m_122366_(-look.f_82479_, -look.f_82480_, -look.f_82481_), pos, false);
            }
        }
        Vec3 end = start.m_82549_(look.m_82490_(distance));
        return BlockHitResult.m_82426_(end, Direction.m_122366_(-look.f_82479_, -look.f_82480_, -look.f_82481_),
                BlockPos.m_274561_(end.f_82479_, end.f_82480_, end.f_82481_));
    }

    // Uniform in [-1, 1).
    public static double randomDouble() {
        return RANDOM.nextDouble() * 2.0D - 1.0D;
    }

    public static void spawnParticles(ParticleOptions data, ServerLevel level, double x, double y, double z) {
        level.m_8767_(data, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }
}

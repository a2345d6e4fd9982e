// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.NuWorld: the one way abilities change blocks. The change is
// refused when the rule does not allow replacing the block there, or inside a protected area without block
// destruction; inside an area that restores blocks the old block is queued for restoration first.
package xyz.pixelatedw.mineminenomi.api;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;
import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

public class NuWorld {
    public static boolean setBlockState(Level world, BlockPos pos, BlockState state, int flag, BlockProtectionRule rule) {
        BlockState current = world.m_8055_(pos);
        if (current.equals(state)) {
            return false;
        }
        if (rule != null && !rule.canReplace(current)) {
            return false;
        }
        if (world instanceof ServerLevel serverLevel) {
            Optional<ProtectedArea> area = ProtectedAreasData.get(serverLevel).getProtectedArea(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (area.isPresent()) {
                if (!area.get().canDestroyBlocks()) {
                    return false;
                }
                if (area.get().canRestoreBlocks()) {
                    area.get().queueForRestoration(world, pos);
                }
            }
        }
        return world.m_7731_(pos, state, flag);
    }
}

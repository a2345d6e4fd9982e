// Stand-in for Minecraft's net.minecraft.world.level.block.piston.PistonStructureResolver: the blocks a piston would push
// (a straight line of up to 12 blocks in front of it; replaceable ones are destroyed instead; unbreakable ones stop it).
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PistonStructureResolver {
    private final Level level;
    private final BlockPos start;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction facing, boolean extending) {
        this.level = level;
        this.pushDirection = extending ? facing : facing.m_122424_();
        this.start = extending ? pistonPos.m_121945_(facing) : pistonPos.m_5484_(facing, 2);
    }

    // resolve
    public boolean m_60422_() {
        toPush.clear();
        toDestroy.clear();
        BlockPos pos = start;
        while (true) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || level.m_151570_(pos)) return !level.m_151570_(pos) || state.m_60795_();
            // Immovable here means explosion resistance of 1200 or more or a block entity; the
            // game checks push reactions, a fixed set of blocks and unbreakable hardness, and lets
            // slime and honey drag side blocks.
            if (state.m_60734_().m_7325_() >= 1200.0F || state.m_155947_()) return false;
            if (state.m_247087_()) {
                toDestroy.add(pos);
                return true;
            }
            if (toPush.size() >= 12) return false;
            toPush.add(pos);
            pos = pos.m_121945_(pushDirection);
        }
    }

    // getToPush / getToDestroy / getPushDirection
    public List<BlockPos> m_60436_() { return toPush; }
    public List<BlockPos> m_60437_() { return toDestroy; }
    public Direction m_60439_() { return pushDirection; }
}

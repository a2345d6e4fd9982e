// Stand-in for Minecraft's net.minecraft.world.level.material.FlowingFluid: water and lava. A fluid tick recomputes the amount
// at a non-source position from its neighbours (falling when fed from above, else the largest side amount minus the drop-off),
// then spreads down into free space, or sideways when it cannot go down.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class FlowingFluid extends Fluid {
    private final int dropOff;
    private final int tickDelay;
    private Block block;

    public FlowingFluid(String tagName, int dropOff, int tickDelay) {
        super(tagName);
        this.dropOff = dropOff;
        this.tickDelay = tickDelay;
    }

    // getSource / getFlowing (one Fluid object stands for both here)
    public FluidState m_76068_(boolean falling) { return new FluidState(this, 8, false); }
    public FluidState m_75953_(int amount, boolean falling) { return new FluidState(this, amount, falling); }

    @Override
    public int m_6718_(LevelReader level) { return tickDelay; }

    @Override
    protected boolean m_6759_() { return false; }

    // the fluid state for a LEVEL value of its block (0 source, 1..7 flowing, 8+ falling)
    public FluidState stateOfBlockLevel(int level) {
        if (level == 0) return new FluidState(this, 8, false).asSource();
        if (level >= 8) return new FluidState(this, 8, true);
        return new FluidState(this, 8 - level, false);
    }

    @Override
    protected BlockState m_5804_(FluidState state) {
        int level = state.m_76170_() ? 0 : state.isFalling() ? 8 : 8 - state.m_76186_();
        return currentBlock().m_49966_().m_61124_(BlockStateProperties.f_61422_, level);
    }

    private Block currentBlock() {
        if (block == null) {
            for (Block b : net.minecraft.core.registries.BuiltInRegistries.f_256975_) {
                if (b instanceof LiquidBlock liquid && liquid.getFluid() == this) block = b;
            }
        }
        return block;
    }

    private boolean canFlowInto(LevelReader level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || (state.m_247087_() && !(state.m_60734_() instanceof LiquidBlock));
    }

    private boolean sameFluidAt(LevelReader level, BlockPos pos) {
        return level.m_6425_(pos).m_76152_() == this;
    }

    @Override
    protected void m_75995_(Level level, BlockPos pos, FluidState state) {
        if (!state.m_76170_()) {
            FluidState next;
            if (sameFluidAt(level, pos.m_7494_())) {
                next = new FluidState(this, 8, true);
            } else {
                int best = 0;
                for (Direction d : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
                    FluidState side = level.m_6425_(pos.m_121945_(d));
                    if (side.m_76152_() == this) best = Math.max(best, side.m_76186_());
                }
                // Two neighbouring sources never make a new source in this stub, unlike the game,
                // where water does.
                next = best - dropOff > 0 ? new FluidState(this, best - dropOff, false) : Fluids.f_76191_.m_76145_();
            }
            if (!next.equals(state)) {
                level.m_7731_(pos, next.m_76178_() ? net.minecraft.world.level.block.Blocks.f_50016_.m_49966_() : m_5804_(next), 3);
                state = next;
                if (state.m_76178_()) return;
            }
        }
        BlockPos below = pos.m_7495_();
        if (canFlowInto(level, below)) {
            level.m_7731_(below, m_5804_(new FluidState(this, 8, true)), 3);
            return;
        }
        if (sameFluidAt(level, below) && !state.m_76170_()) return;
        int spread = (state.isFalling() ? 8 : state.m_76186_()) - dropOff;
        if (spread <= 0) return;
        // Every free side gets fluid in this stub, unlike the game, which sends flowing fluid only
        // toward the nearest drop within its slope distance.
        for (Direction d : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            BlockPos side = pos.m_121945_(d);
            if (canFlowInto(level, side)) level.m_7731_(side, m_5804_(new FluidState(this, spread, false)), 3);
        }
    }
}

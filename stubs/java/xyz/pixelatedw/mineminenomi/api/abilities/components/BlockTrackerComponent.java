// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.abilities.components.BlockTrackerComponent: remembers the blocks
// an ability removed (position and the state that stood there) until the ability uses them.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class BlockTrackerComponent {
    private final IAbility ability;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();

    public BlockTrackerComponent(IAbility ability) {
        this.ability = ability;
    }

    public void track(BlockPos pos, BlockState state) {
        this.blocks.putIfAbsent(pos.m_7949_(), state);
    }

    public Set<BlockPos> getPositions() {
        return this.blocks.keySet();
    }

    public BlockState getState(BlockPos pos) {
        return this.blocks.get(pos);
    }

    public void clear() {
        this.blocks.clear();
    }
}

// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection: 16x16x16 block states, kept as a single state
// until it holds more than one (then as an array), with a count of non-air blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private BlockState uniform;
    private BlockState[] states;
    private int nonAir;

    public LevelChunkSection(BlockState fill) {
        this.uniform = fill;
        this.nonAir = fill.m_60795_() ? 0 : 4096;
    }

    private static int index(int x, int y, int z) { return (y << 8) | (z << 4) | x; }

    // getBlockState (section-local coordinates)
    public BlockState m_62982_(int x, int y, int z) {
        return states == null ? uniform : states[index(x, y, z)];
    }

    // setBlockState: returns the previous state
    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        BlockState old = m_62982_(x, y, z);
        if (old == state) return old;
        if (states == null) {
            states = new BlockState[4096];
            java.util.Arrays.fill(states, uniform);
            uniform = null;
        }
        states[index(x, y, z)] = state;
        if (!old.m_60795_()) nonAir--;
        if (!state.m_60795_()) nonAir++;
        return old;
    }

    // hasOnlyAir
    public boolean m_188008_() { return nonAir == 0; }

    // the single state of a uniform section, else null (for saving)
    BlockState uniformState() { return states == null ? uniform : null; }
}

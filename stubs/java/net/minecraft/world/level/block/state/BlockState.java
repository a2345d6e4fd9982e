// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block plus property values (interned by the
// block's StateDefinition); questions about the state are answered by its Block.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/**
 * Answers each question from its Block alone; unlike the game, no state here reports random
 * ticking, where crops and leaves do.
 */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    // getBlock
    public Block m_60734_() { return block; }

    // is(Block)
    public boolean m_60713_(Block other) { return block == other; }

    // isAir
    public boolean m_60795_() { return block.isAirBlock(); }

    // getValues / getProperties / hasProperty
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }
    public Collection<Property<?>> m_61147_() { return values.keySet(); }
    public <T extends Comparable<T>> boolean m_61138_(Property<T> property) { return values.containsKey(property); }

    // getValue
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.m_61709_().cast(v);
    }

    // getOptionalValue
    public <T extends Comparable<T>> Optional<T> m_61145_(Property<T> property) {
        Comparable<?> v = values.get(property);
        return v == null ? Optional.empty() : Optional.of(property.m_61709_().cast(v));
    }

    // setValue
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return block.m_49965_().intern(copy);
    }

    // getFluidState
    public FluidState m_60819_() { return block.fluidStateOf(this); }

    // hasBlockEntity
    public boolean m_155947_() { return block instanceof net.minecraft.world.level.block.EntityBlock; }

    // canBeReplaced (plain: air, fluids and replaceable plants)
    public boolean m_247087_() { return block.isReplaceable(); }

    // canSurvive
    public boolean m_60710_(LevelReader level, BlockPos pos) { return block.m_7898_(this, level, pos); }

    // isRandomlyTicking / blocksMotion / isSolid
    public boolean m_60823_() { return false; }
    public boolean m_280555_() { return block.isSolidBlock(); }
    public boolean m_280296_() { return block.isSolidBlock(); }

    // getDestroySpeed
    public float m_60800_(LevelReader level, BlockPos pos) { return block.hardness(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Block{").append(Blocks.idOf(block)).append('}');
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(e.getKey().m_61708_()).append('=').append(name(e.getKey(), e.getValue()));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.m_6940_((T) v); }
}

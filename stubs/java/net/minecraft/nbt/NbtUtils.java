// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils: block states to and from NBT
// ({Name: "ns:block", Properties: {name: "value"}}, unknown blocks read as air, unknown properties/values skipped).
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class NbtUtils {
    private static final Logger LOGGER = LogManager.getLogger("NbtUtils");

    private NbtUtils() {
    }

    // writeBlockState
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
        Map<Property<?>, Comparable<?>> values = state.m_61148_();
        if (!values.isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                props.m_128359_(e.getKey().m_61708_(), valueName(e.getKey(), e.getValue()));
            }
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }

    // readBlockState
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128425_("Name", Tag.TAG_STRING)) return Blocks.f_50016_.m_49966_();
        // A malformed name reads as air in this stub; Minecraft builds the id directly and throws
        // instead.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Optional<Block> block = id == null ? Optional.empty() : blocks.lookup(id);
        if (block.isEmpty()) return Blocks.f_50016_.m_49966_();
        BlockState state = block.get().m_49966_();
        if (tag.m_128425_("Properties", Tag.TAG_COMPOUND)) {
            CompoundTag props = tag.m_128469_("Properties");
            for (String name : props.m_128431_()) {
                Property<?> property = block.get().m_49965_().m_61081_(name);
                if (property != null) state = withValue(state, property, name, props.m_128461_(name), tag);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name, String value, CompoundTag tag) {
        Optional<T> parsed = property.m_6215_(value);
        if (parsed.isPresent()) return state.m_61124_(property, parsed.get());
        LOGGER.warn("Unable to read property: {} with value: {} for blockstate: {}", name, value, tag);
        return state;
    }
}

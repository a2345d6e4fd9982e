// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType: a block entity factory with its valid blocks,
// registered in BuiltInRegistries.f_257049_.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Declares and registers only the chest and hopper types, each valid for one block; the game
 * registers a type for every block entity.
 */
public class BlockEntityType<T extends BlockEntity> {
    // CHEST
    public static final BlockEntityType<ChestBlockEntity> f_58918_ = register("chest", ChestBlockEntity::new, Blocks.f_50087_);
    // HOPPER
    public static final BlockEntityType<HopperBlockEntity> f_58933_ = register("hopper", HopperBlockEntity::new, Blocks.f_50332_);

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String id, BlockEntitySupplier<? extends T> factory, Block... blocks) {
        return Registry.m_122961_(BuiltInRegistries.f_257049_, id, new BlockEntityType<T>(factory, Set.of(blocks)));
    }

    // create
    public T m_155264_(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    // isValid
    public boolean m_155262_(BlockState state) { return validBlocks.contains(state.m_60734_()); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}

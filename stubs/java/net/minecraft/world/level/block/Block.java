// Stand-in for Minecraft's net.minecraft.world.level.block.Block (with the parts of BlockBehaviour the callers use): strength,
// its states, drops (popResource m_49840_ is the hook of the project's BlockDropMixin), placement/removal/neighbour/tick hooks.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class Block {
    // UPDATE_NEIGHBORS / UPDATE_CLIENTS / UPDATE_ALL / UPDATE_MOVE_BY_PISTON
    public static final int f_152402_ = 1;
    public static final int f_152403_ = 2;
    public static final int f_152396_ = 3;
    public static final int f_152399_ = 64;

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    private final float strength;
    private final float resistance;

    public Block(float strength, float resistance, Property<?>... properties) {
        this.strength = strength;
        this.resistance = resistance;
        this.f_49792_ = new StateDefinition<>(this, properties);
        this.defaultState = f_49792_.any();
    }

    public Block(float strength, Property<?>... properties) {
        this(strength, strength, properties);
    }

    // defaultBlockState / getStateDefinition
    public BlockState m_49966_() { return defaultState; }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }

    // registerDefaultState
    protected final void m_49959_(BlockState state) { this.defaultState = state; }

    // getExplosionResistance / destroy time (plain properties of the stand-in)
    public float m_7325_() { return resistance; }
    public float hardness() { return strength; }

    // asItem
    public Item m_5456_() { return Item.m_41439_(this); }

    // getDescriptionId
    public String m_7705_() { return "block." + Blocks.idOf(this).toString().replace(':', '.'); }

    // Stand-in helpers answering BlockState questions.
    public boolean isAirBlock() { return false; }
    public boolean isSolidBlock() { return true; }
    public boolean isReplaceable() { return false; }

    public FluidState fluidStateOf(BlockState state) {
        if (state.m_61138_(BlockStateProperties.f_61362_) && state.m_61143_(BlockStateProperties.f_61362_)) {
            return Fluids.f_76193_.m_76145_();
        }
        return Fluids.f_76191_.m_76145_();
    }

    // canSurvive
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    protected static boolean supportedBelow(LevelReader level, BlockPos pos) {
        return level.m_8055_(pos.m_7495_()).m_280296_();
    }

    protected static boolean supportedAround(LevelReader level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (level.m_8055_(pos.m_121945_(d)).m_280296_()) return true;
        }
        return false;
    }

    // What this state drops when broken (stand-in hook of getDrops): the block's item.
    protected List<ItemStack> dropsOf(BlockState state, BlockEntity blockEntity) {
        Item item = m_5456_();
        return item == null ? List.of() : List.of(new ItemStack(item));
    }

    // onPlace / onRemove: a changed block loses its block entity
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) {
            level.m_46747_(pos);
        }
    }

    // neighborChanged: a block that can no longer stay breaks with its drops
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Unlike the game, whose default neighborChanged does nothing and which breaks blocks that
        // can no longer stay through updateShape, this stub breaks such a block here, with drops,
        // on the server only.
        if (!level.m_5776_() && !m_7898_(state, level, pos)) {
            level.m_46961_(pos, true);
        }
    }

    // tick (scheduled)
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    // triggerEvent (block events)
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int param) {
        return false;
    }

    // playerWillDestroy / destroy
    public void m_5707_(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.player.Player player) {
    }

    // getDrops: the block's own item, or nothing for blocks without one
    public static List<ItemStack> m_49869_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        // Unlike the game, which builds drops from the block's loot table, this asks the block's
        // dropsOf hook, which gives one item of the block unless a subclass overrides it.
        return state.m_60734_().dropsOf(state, blockEntity);
    }

    // dropResources
    public static void m_49950_(BlockState state, Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack stack : m_49869_(state, serverLevel, pos, null)) m_49840_(level, pos, stack);
        }
    }

    public static void m_49892_(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity) {
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack stack : m_49869_(state, serverLevel, pos, blockEntity)) m_49840_(level, pos, stack);
        }
    }

    public static void m_49881_(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        // The entity and the tool are ignored here, so enchantments such as Silk Touch or Fortune
        // have no effect, unlike the game, which passes both into the loot context.
        m_49892_(state, level, pos, blockEntity);
    }

    // popResource: spawns the stack as an item entity near the block centre
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (level.m_5776_() || stack.m_41619_() || !level.m_46469_().m_46207_(GameRules.f_46136_) || level.restoringBlockSnapshots) {
            return;
        }
        double half = EntityType.f_20461_.m_20679_() / 2.0D;
        double x = pos.m_123341_() + 0.5D + (level.f_46441_.m_188500_() - 0.5D) * 0.5D;
        double y = pos.m_123342_() + 0.5D + (level.f_46441_.m_188500_() - 0.5D) * 0.5D - half;
        double z = pos.m_123343_() + 0.5D + (level.f_46441_.m_188500_() - 0.5D) * 0.5D;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.m_32060_();
        level.m_7967_(item);
    }

    // popResourceFromFace
    public static void m_152435_(Level level, BlockPos pos, Direction direction, ItemStack stack) {
        m_49840_(level, pos.m_121945_(direction), stack);
    }

    @Override
    public String toString() { return "Block{" + Blocks.idOf(this) + "}"; }
}

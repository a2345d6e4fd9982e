// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: a player's game mode and block breaking/placing.
// m_9280_ (destroyBlock, hooked by the project's ServerPlayerGameModeMixin) posts Forge's BlockEvent.BreakEvent, removes the
// block and, outside creative, drops it through Block.dropResources -> Block.m_49840_ (popResource). placeBlock posts
// PlayerInteractEvent.RightClickBlock (cancelled or item use denied -> nothing placed) and BlockEvent.EntityPlaceEvent
// (cancelled -> the old block is put back); a fluid is poured from its bucket (no place event).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

public class ServerPlayerGameMode {
    // player
    protected final ServerPlayer f_9245_;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.f_9245_ = player;
    }

    // getGameModeForPlayer / changeGameModeForPlayer / setGameModeForPlayer
    public GameType m_9290_() { return gameType; }

    public boolean m_143473_(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        return true;
    }

    public void m_9273_(GameType type) { this.gameType = type; }

    // isCreative
    public boolean m_9295_() { return gameType == GameType.CREATIVE; }

    // destroyBlock
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = f_9245_.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, f_9245_))) return false;
        BlockEntity blockEntity = level.m_7702_(pos);
        Block block = state.m_60734_();
        block.m_5707_(level, pos, state, f_9245_);
        boolean removed = level.m_7731_(pos, level.m_6425_(pos).m_76188_(), 3);
        if (m_9295_()) return true;
        if (removed) {
            Block.m_49881_(state, level, pos, blockEntity, f_9245_, ItemStack.f_41583_);
        }
        return true;
    }

    // Stand-in for the player using a block item on a face (useItemOn + BlockItem.place): places `state` at pos.
    public boolean placeBlock(BlockPos pos, BlockState state, Direction face) {
        ServerLevel level = f_9245_.m_284548_();
        boolean bucket = state.m_60734_() instanceof LiquidBlock;
        Item item = bucket ? (((LiquidBlock) state.m_60734_()).getFluid() == Fluids.f_76195_ ? Items.f_42448_ : Items.f_42447_)
                : state.m_60734_().m_5456_();
        ItemStack held = item == null ? ItemStack.f_41583_ : new ItemStack(item);
        BlockPos against = pos.m_121945_(face.m_122424_());
        PlayerInteractEvent.RightClickBlock click = new PlayerInteractEvent.RightClickBlock(f_9245_, against, face, held);
        if (MinecraftForge.EVENT_BUS.post(click) || click.getUseItem() == Event.Result.DENY) return false;
        if (!level.m_8055_(pos).m_247087_()) return false;
        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
        if (!level.m_7731_(pos, state, 11)) return false;
        // A bucket pours its fluid without a place event, as in Forge.
        if (!bucket && MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, level.m_8055_(against), f_9245_))) {
            snapshot.restore(true, false);
            return false;
        }
        level.m_6289_(pos, state.m_60734_());
        return true;
    }
}

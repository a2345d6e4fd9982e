// Stand-in for net.minecraftforge.event.entity.player.PlayerInteractEvent: a player clicking a block. Kept plain:
// the poster passes the held item stack instead of a hand.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;
    private final Direction face;
    private final ItemStack itemStack;

    protected PlayerInteractEvent(Player player, BlockPos pos, Direction face, ItemStack itemStack) {
        super(player);
        this.pos = pos;
        this.face = face;
        this.itemStack = itemStack;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public Direction getFace() {
        return this.face;
    }

    public ItemStack getItemStack() {
        return this.itemStack;
    }

    public Level getLevel() {
        return getEntity().m_9236_();
    }

    // Cancelling stops the whole click; useBlock/useItem DENY stop the block's or the item's use alone.
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        /**
         * useBlock has no getter here; Forge's RightClickBlock also offers getUseBlock.
         */
        private Event.Result useBlock = Event.Result.DEFAULT;
        private Event.Result useItem = Event.Result.DEFAULT;

        public RightClickBlock(Player player, BlockPos pos, Direction face, ItemStack itemStack) {
            super(player, pos, face, itemStack);
        }

        public void setUseBlock(Event.Result useBlock) {
            this.useBlock = useBlock;
        }

        public void setUseItem(Event.Result useItem) {
            this.useItem = useItem;
        }

        public Event.Result getUseItem() {
            return this.useItem;
        }
    }

    @Cancelable
    public static class LeftClickBlock extends PlayerInteractEvent {
        /**
         * Neither result can be read back here; Forge's LeftClickBlock offers getUseBlock and
         * getUseItem.
         */
        private Event.Result useBlock = Event.Result.DEFAULT;
        private Event.Result useItem = Event.Result.DEFAULT;

        public LeftClickBlock(Player player, BlockPos pos, Direction face, ItemStack itemStack) {
            super(player, pos, face, itemStack);
        }

        public void setUseBlock(Event.Result useBlock) {
            this.useBlock = useBlock;
        }

        public void setUseItem(Event.Result useItem) {
            this.useItem = useItem;
        }
    }
}

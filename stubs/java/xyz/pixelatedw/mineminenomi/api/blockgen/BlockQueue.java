// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.blockgen.BlockQueue: block changes an ability queues to be placed
// over the next ticks (blocksPerTick per tick, or 10 * speed). Running queues are ticked by MMNM's level tick
// (tickAll) and dropped once empty. Plain own code.
package xyz.pixelatedw.mineminenomi.api.blockgen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import xyz.pixelatedw.mineminenomi.api.NuWorld;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

public class BlockQueue {
    private static final List<BlockQueue> RUNNING = new ArrayList<>();

    private final ServerLevel world;
    private List<BlockQueueData> queue = new ArrayList<>();
    private boolean isRunning;
    private int blocksPerTick;
    private int speed = 1;
    private int flag = 3;
    private BlockProtectionRule rule = BlockProtectionRule.DEFAULT;

    public BlockQueue(ServerLevel world) {
        this.world = world;
    }

    public void setBlocksPerTick(int blocksPerTick) {
        this.blocksPerTick = blocksPerTick;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setRule(BlockProtectionRule rule) {
        this.rule = rule;
    }

    public void add(BlockPos pos, BlockState state) {
        this.add(new BlockQueueData(pos, state, this.flag, this.rule));
    }

    public void add(BlockQueueData data) {
        this.queue.add(data);
    }

    public void addAll(Collection<BlockPos> positions, BlockState state) {
        for (BlockPos pos : positions) {
            this.queue.add(new BlockQueueData(pos, state, this.flag, this.rule));
        }
    }

    public void start() {
        if (!this.isRunning) {
            this.isRunning = true;
            RUNNING.add(this);
        }
    }

    public boolean isRunning() {
        return this.isRunning;
    }

    public int size() {
        return this.queue.size();
    }

    public void tick() {
        if (!this.isRunning) {
            return;
        }
        int count = this.blocksPerTick > 0 ? this.blocksPerTick : 10 * Math.max(1, this.speed);
        Iterator<BlockQueueData> it = this.queue.iterator();
        while (it.hasNext() && count-- > 0) {
            BlockQueueData data = it.next();
            it.remove();
            data.place(this.world);
        }
    }

    // Ticks the running queues of this level; a queue with nothing left stops.
    public static void tickAll(ServerLevel level) {
        for (BlockQueue queue : new ArrayList<>(RUNNING)) {
            if (queue.world != level) {
                continue;
            }
            queue.tick();
            if (queue.queue.isEmpty()) {
                queue.isRunning = false;
                RUNNING.remove(queue);
            }
        }
    }

    public interface ICanPlaceBlock {
        boolean check(Level level, BlockPos pos, BlockState state);
    }

    public static class BlockQueueData {
        private final BlockPos pos;
        private final BlockState state;
        private IAfterPlaceBlockEvent afterPlaceEvent;
        private final int flag;
        private BlockProtectionRule protectionRule;
        private ICanPlaceBlock canPlaceCheck;
        private Consumer<BlockEntity> tileEntity;

        public BlockQueueData(BlockPos pos, BlockState state, int flag, BlockProtectionRule protectionRule) {
            this.pos = pos.m_7949_();
            this.state = state;
            this.flag = flag;
            this.protectionRule = protectionRule;
        }

        public void setAfterPlaceEvent(IAfterPlaceBlockEvent event) {
            this.afterPlaceEvent = event;
        }

        public void setCanPlaceCheck(ICanPlaceBlock check) {
            this.canPlaceCheck = check;
        }

        public void setTileEntity(Consumer<BlockEntity> tileEntity) {
            this.tileEntity = tileEntity;
        }

        public boolean place(ServerLevel level) {
            if (this.canPlaceCheck != null && !this.canPlaceCheck.check(level, this.pos, this.state)) {
                return false;
            }
            BlockState oldState = level.m_8055_(this.pos);
            if (!NuWorld.setBlockState(level, this.pos, this.state, this.flag, this.protectionRule)) {
                return false;
            }
            if (this.afterPlaceEvent != null) {
                this.afterPlaceEvent.placed(this.pos, oldState, this.state);
            }
            if (this.tileEntity != null) {
                this.tileEntity.accept(level.m_7702_(this.pos));
            }
            return true;
        }
    }
}

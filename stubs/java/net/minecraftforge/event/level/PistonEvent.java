// Stand-in for net.minecraftforge.event.level.PistonEvent: a piston about to move (Pre is cancelable). The structure
// resolver is the one the poster computed (may be null).
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraftforge.eventbus.api.Cancelable;

public abstract class PistonEvent extends BlockEvent {
    public enum PistonMoveType {
        EXTEND,
        RETRACT
    }

    private final Direction direction;
    private final PistonStructureResolver structureHelper;

    /**
     * The move type is ignored in this stub and no field keeps it, while Forge's PistonEvent
     * stores it and returns it from getPistonMoveType.
     */
    public PistonEvent(Level level, BlockPos pos, Direction direction, PistonMoveType moveType, PistonStructureResolver structureHelper) {
        super(level, pos, level.m_8055_(pos));
        this.direction = direction;
        this.structureHelper = structureHelper;
    }

    public Direction getDirection() {
        return this.direction;
    }

    public BlockPos getFaceOffsetPos() {
        return getPos().m_121945_(this.direction);
    }

    public PistonStructureResolver getStructureHelper() {
        return this.structureHelper;
    }

    @Cancelable
    public static class Pre extends PistonEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonMoveType moveType, PistonStructureResolver structureHelper) {
            super(level, pos, direction, moveType, structureHelper);
        }
    }
}

// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties: the shared properties used by the stand-in blocks.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    // WATERLOGGED
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
    // OPEN / POWERED / LIT
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("powered");
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    // HORIZONTAL_FACING
    public static final DirectionProperty f_61374_ = DirectionProperty.m_156003_("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    // DOUBLE_BLOCK_HALF
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    // BED_PART
    public static final EnumProperty<BedPart> f_61391_ = EnumProperty.m_61587_("part", BedPart.class);
    // LEVEL (fluids) / AGE_7 / LAYERS
    public static final IntegerProperty f_61422_ = IntegerProperty.m_61631_("level", 0, 15);
    public static final IntegerProperty f_61409_ = IntegerProperty.m_61631_("age", 0, 7);
    public static final IntegerProperty f_61417_ = IntegerProperty.m_61631_("layers", 1, 8);

    private BlockStateProperties() {
    }
}

// Stand-in for Minecraft's net.minecraft.core.BlockPos: an immutable block position (plus MutableBlockPos), packing to a long as the game does.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    // containing(double, double, double)
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    // asLong(x, y, z): 26 bits x, 26 bits z, 12 bits y
    public static long m_121882_(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static int m_121983_(long packed) { return (int) (packed >> 38); }
    public static int m_122008_(long packed) { return (int) (packed << 52 >> 52); }
    public static int m_121999_(long packed) { return (int) (packed << 26 >> 38); }

    // of(long)
    public static BlockPos m_122022_(long packed) {
        return new BlockPos(m_121983_(packed), m_122008_(packed), m_121999_(packed));
    }

    // asLong
    public long m_121878_() { return m_121882_(m_123341_(), m_123342_(), m_123343_()); }

    // offset(x, y, z)
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public BlockPos m_7494_() { return m_121945_(Direction.UP); }
    public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }
    public BlockPos m_7495_() { return m_121945_(Direction.DOWN); }

    // relative(Direction)
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }

    // relative(Direction, distance)
    public BlockPos m_5484_(Direction d, int n) {
        return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n);
    }

    // immutable
    public BlockPos m_7949_() { return this; }

    // toShortString
    public String m_123344_() { return m_123341_() + ", " + m_123342_() + ", " + m_123343_(); }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos(double x, double y, double z) {
            this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        // set(x, y, z)
        public MutableBlockPos m_122178_(int x, int y, int z) {
            m_142451_(x);
            m_142448_(y);
            m_142443_(z);
            return this;
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        @Override
        public BlockPos m_7949_() { return new BlockPos(this); }
    }
}

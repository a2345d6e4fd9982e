// Stand-in for Minecraft's net.minecraft.core.BlockPos: an immutable block position (plus MutableBlockPos), packing to a long as the game does.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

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

    // offset(Vec3i)
    public BlockPos m_121955_(Vec3i v) { return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

    public BlockPos m_7494_() { return m_121945_(Direction.UP); }
    public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }
    public BlockPos m_7495_() { return m_121945_(Direction.DOWN); }
    public BlockPos m_6625_(int n) { return m_5484_(Direction.DOWN, n); }
    public BlockPos m_122012_() { return m_121945_(Direction.NORTH); }
    public BlockPos m_122019_() { return m_121945_(Direction.SOUTH); }
    public BlockPos m_122024_() { return m_121945_(Direction.WEST); }
    public BlockPos m_122029_() { return m_121945_(Direction.EAST); }

    // relative(Direction)
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }

    // relative(Direction, distance)
    public BlockPos m_5484_(Direction d, int n) {
        return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n);
    }

    // immutable
    public BlockPos m_7949_() { return this; }

    // mutable
    public MutableBlockPos m_122032_() { return new MutableBlockPos(m_123341_(), m_123342_(), m_123343_()); }

    // betweenClosed: every position of the box (fresh immutable positions)
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.m_123341_(), b.m_123341_()), x1 = Math.max(a.m_123341_(), b.m_123341_());
        int y0 = Math.min(a.m_123342_(), b.m_123342_()), y1 = Math.max(a.m_123342_(), b.m_123342_());
        int z0 = Math.min(a.m_123343_(), b.m_123343_()), z1 = Math.max(a.m_123343_(), b.m_123343_());
        List<BlockPos> out = new ArrayList<>();
        for (int y = y0; y <= y1; y++) {
            for (int z = z0; z <= z1; z++) {
                for (int x = x0; x <= x1; x++) out.add(new BlockPos(x, y, z));
            }
        }
        return out;
    }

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

        // set(Vec3i)
        public MutableBlockPos m_122190_(Vec3i v) { return m_122178_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

        // move(Direction)
        public MutableBlockPos m_122173_(Direction d) {
            return m_122178_(m_123341_() + d.m_122429_(), m_123342_() + d.m_122430_(), m_123343_() + d.m_122431_());
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        @Override
        public BlockPos m_7949_() { return new BlockPos(this); }
    }
}

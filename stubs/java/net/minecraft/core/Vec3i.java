// Stand-in for Minecraft's net.minecraft.core.Vec3i: an integer x/y/z triple with value equality.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }

    protected Vec3i m_142451_(int x) { this.x = x; return this; }
    protected Vec3i m_142448_(int y) { this.y = y; return this; }
    protected Vec3i m_142443_(int z) { this.z = z; return this; }

    // distSqr
    public double m_123331_(Vec3i o) {
        double dx = x - o.m_123341_(), dy = y - o.m_123342_(), dz = z - o.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    // closerThan: strictly closer than the distance
    public boolean m_123314_(Vec3i o, double distance) {
        return m_123331_(o) < distance * distance;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Vec3i v && v.m_123341_() == x && v.m_123342_() == y && v.m_123343_() == z;
    }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public int compareTo(Vec3i o) {
        // Integer.compare gives only -1, 0 or 1 here; vanilla subtracts, returning the raw
        // difference of the first unequal coordinate (y, then z, then x).
        if (y != o.m_123342_()) return Integer.compare(y, o.m_123342_());
        if (z != o.m_123343_()) return Integer.compare(z, o.m_123343_());
        return Integer.compare(x, o.m_123341_());
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}

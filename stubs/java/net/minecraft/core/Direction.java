// Stand-in for Minecraft's net.minecraft.core.Direction: the six directions with their steps, opposites and axes.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, "down", Axis.Y),
    UP(0, 1, 0, "up", Axis.Y),
    NORTH(0, 0, -1, "north", Axis.Z),
    SOUTH(0, 0, 1, "south", Axis.Z),
    WEST(-1, 0, 0, "west", Axis.X),
    EAST(1, 0, 0, "east", Axis.X);

    private final int dx;
    private final int dy;
    private final int dz;
    private final String name;
    private final Axis axis;

    Direction(int dx, int dy, int dz, String name, Axis axis) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.name = name;
        this.axis = axis;
    }

    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }

    // getOpposite
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }

    // getNearest: the direction pointing most along (x, y, z)
    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    // getAxis
    public Axis m_122434_() { return axis; }

    // getName
    public String m_122433_() { return name; }

    // getSerializedName
    public String m_7912_() { return name; }

    // get3DDataValue / from3DDataValue
    public int m_122411_() { return ordinal(); }
    public static Direction m_122376_(int v) { return values()[Math.floorMod(v, 6)]; }

    // getNormal
    public Vec3i m_122436_() { return new Vec3i(dx, dy, dz); }

    // byName
    public static Direction m_122402_(String name) {
        for (Direction d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    @Override
    public String toString() { return name; }

    public enum Axis {
        X, Y, Z
    }
}

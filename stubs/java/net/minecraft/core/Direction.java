// Stand-in for Minecraft's net.minecraft.core.Direction: the six directions with their steps and opposites.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, "down"),
    UP(0, 1, 0, "up"),
    NORTH(0, 0, -1, "north"),
    SOUTH(0, 0, 1, "south"),
    WEST(-1, 0, 0, "west"),
    EAST(1, 0, 0, "east");

    private final int dx;
    private final int dy;
    private final int dz;
    private final String name;

    Direction(int dx, int dy, int dz, String name) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.name = name;
    }

    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }

    // getOpposite
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }

    // getNearest: the direction pointing most along (x, y, z)
    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        // A zero vector gives DOWN here; the game gives NORTH.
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

    // get3DDataValue / from3DDataValue
    public int m_122411_() { return ordinal(); }
    /**
     * -1 gives EAST here; the game's absolute remainder gives UP.
     */
    public static Direction m_122376_(int v) { return values()[Math.floorMod(v, 6)]; }

    @Override
    public String toString() { return name; }
}

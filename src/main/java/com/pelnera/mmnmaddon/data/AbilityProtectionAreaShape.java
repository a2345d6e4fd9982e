/*
 * Lets a ProtectedArea optionally carry inclusive integer cuboid bounds and formats them for
 * display. Each static helper first checks whether the area implements this interface. Areas that
 * don't report no bounds and ignore set and clear calls. describe and describeBounds read the six
 * getters only once hasCuboidBounds is true.
 */
package com.pelnera.mmnmaddon.data;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;

public interface AbilityProtectionAreaShape {
    String CUBOID_BOUNDS_NBT_KEY = "solsmmnmaddon_cuboidBounds";

    boolean solsMmnmAddon$hasCuboidBounds();

    int solsMmnmAddon$getMinX();

    int solsMmnmAddon$getMinY();

    int solsMmnmAddon$getMinZ();

    int solsMmnmAddon$getMaxX();

    int solsMmnmAddon$getMaxY();

    int solsMmnmAddon$getMaxZ();

    void solsMmnmAddon$setCuboidBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ);

    void solsMmnmAddon$clearCuboidBounds();

    static boolean hasCuboidBounds(ProtectedArea area) {
        return area instanceof AbilityProtectionAreaShape shape && shape.solsMmnmAddon$hasCuboidBounds();
    }

    static void setCuboidBounds(ProtectedArea area, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        if (area instanceof AbilityProtectionAreaShape shape) {
            shape.solsMmnmAddon$setCuboidBounds(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    static void clearCuboidBounds(ProtectedArea area) {
        if (area instanceof AbilityProtectionAreaShape shape) {
            shape.solsMmnmAddon$clearCuboidBounds();
        }
    }

    static String describe(ProtectedArea area) {
        if (area instanceof AbilityProtectionAreaShape shape && shape.solsMmnmAddon$hasCuboidBounds()) {
            // Bounds are inclusive, so one is added to each span: min X 3 and max X 7 give a width
            // of 5, so a full result might read 5x4x5 cuboid.
            int widthX = shape.solsMmnmAddon$getMaxX() - shape.solsMmnmAddon$getMinX() + 1;
            int heightY = shape.solsMmnmAddon$getMaxY() - shape.solsMmnmAddon$getMinY() + 1;
            int depthZ = shape.solsMmnmAddon$getMaxZ() - shape.solsMmnmAddon$getMinZ() + 1;
            return widthX + "x" + heightY + "x" + depthZ + " cuboid";
        }

        // Without cuboid bounds, the area's own size number is shown instead.
        return String.valueOf(area.getSize());
    }

    static String describeBounds(ProtectedArea area) {
        if (area instanceof AbilityProtectionAreaShape shape && shape.solsMmnmAddon$hasCuboidBounds()) {
            return shape.solsMmnmAddon$getMinX() + ", " + shape.solsMmnmAddon$getMinY() + ", " + shape.solsMmnmAddon$getMinZ()
                    + " -> " + shape.solsMmnmAddon$getMaxX() + ", " + shape.solsMmnmAddon$getMaxY() + ", " + shape.solsMmnmAddon$getMaxZ();
        }

        // Unlike describe, there is no size fallback here: an area without cuboid bounds gives no
        // text at all.
        return "";
    }
}

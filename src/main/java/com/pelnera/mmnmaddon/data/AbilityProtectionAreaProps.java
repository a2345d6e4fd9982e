/*
 * Holds a per-area flag for whether mined blocks drop items, read and written through static
 * helpers that accept any ProtectedArea. Areas that do not implement this interface read as
 * enabled, and writes to them are ignored.
 */
package com.pelnera.mmnmaddon.data;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;

public interface AbilityProtectionAreaProps {
    String MINED_BLOCK_DROPS_NBT_KEY = "solsmmnmaddon_minedBlockDrops";

    boolean solsMmnmAddon$isMinedBlockDropsEnabled();

    void solsMmnmAddon$setMinedBlockDropsEnabled(boolean enabled);

    static boolean isMinedBlockDropsEnabled(ProtectedArea area) {
        return !(area instanceof AbilityProtectionAreaProps props) || props.solsMmnmAddon$isMinedBlockDropsEnabled();
    }

    static void setMinedBlockDropsEnabled(ProtectedArea area, boolean enabled) {
        if (area instanceof AbilityProtectionAreaProps props) {
            props.solsMmnmAddon$setMinedBlockDropsEnabled(enabled);
        }
    }
}

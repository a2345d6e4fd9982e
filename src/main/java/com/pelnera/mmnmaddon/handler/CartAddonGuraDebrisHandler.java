/*
 * Cancels falling-block spawns caused by the cartaddon mod's Gura-style abilities when the
 * matching config switch is on. It acts only for a FallingBlockEntity while cartaddon is loaded,
 * then walks the current thread's stack trace to find the first cartaddon frame whose class names
 * a known ability; Shima Yurashi and the other Gura classes each have their own switch.
 */
package com.pelnera.mmnmaddon.handler;

import com.pelnera.mmnmaddon.config.SolsMmnmAddonConfig;

import java.util.Locale;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

public final class CartAddonGuraDebrisHandler {
    /**
     * Compared against lower-cased class names, so it must stay lower case and keep its trailing
     * dot.
     */
    private static final String CARTADDON_PACKAGE = "net.mrmagicalcart.cartaddon.";

    private CartAddonGuraDebrisHandler() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinWorld(EntityJoinLevelEvent event) {
        // The cheap type and mod checks come first, so the stack walk runs only for falling
        // blocks.
        if (!(event.getEntity() instanceof FallingBlockEntity) || !ModList.get().isLoaded("cartaddon")) {
            return;
        }

        // Find which cartaddon ability spawned the falling block by walking the call stack.
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            // Lower-casing lets the package prefix and the name fragments match whatever casing
            // the class name uses.
            String className = frame.getClassName().toLowerCase(Locale.ROOT);
            if (!className.startsWith(CARTADDON_PACKAGE)) {
                continue;
            }

            // Shima is tested before the other names, so a class matching both follows the Shima
            // switch.
            if (isShimaImplementation(className)) {
                if (SolsMmnmAddonConfig.disableShimaYurashiLaunchedDestroyedBlocks()) {
                    event.setCanceled(true);
                }
                // The first matching frame decides, and returning even when the switch is off
                // keeps a deeper frame from applying the other switch.
                return;
            }

            if (isOtherGuraImplementation(className)) {
                if (SolsMmnmAddonConfig.disableGekishinLaunchedDestroyedBlocks()) {
                    event.setCanceled(true);
                }
                return;
            }
        }
    }

    private static boolean isShimaImplementation(String className) {
        return className.contains("shimayurashi");
    }

    private static boolean isOtherGuraImplementation(String className) {
        return className.contains(".guraextra.")
                || className.contains("gekishin")
                || className.contains("shingennoichigeki")
                || className.contains("multigekishin");
    }
}

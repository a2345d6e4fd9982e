// Stand-in for net.minecraftforge.client.gui.overlay.ForgeGui: the in-game HUD handed to overlays (nothing read from it here).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;

public class ForgeGui {
    public ForgeGui(Minecraft minecraft) {
    }
}

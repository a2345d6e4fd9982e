// Stand-in for net.minecraftforge.client.gui.overlay.ForgeGui: the in-game HUD passed to overlays (holds the client).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;

public class ForgeGui {
    private final Minecraft minecraft;

    public ForgeGui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Minecraft getMinecraft() {
        return this.minecraft;
    }
}

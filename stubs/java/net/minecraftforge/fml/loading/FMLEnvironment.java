// Stand-in for net.minecraftforge.fml.loading.FMLEnvironment: the physical side of this process (the host sets it;
// the stand-in game is a singleplayer client).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}

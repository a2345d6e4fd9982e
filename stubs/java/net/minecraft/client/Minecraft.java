// Stand-in for Minecraft's net.minecraft.client.Minecraft: the one client of the process (made by the host), holding the player and
// level it shows (the integrated server's own objects), the font and the sound manager; tick() runs the sound clock.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static Minecraft instance;

    // player (null when not in a world)
    public Player f_91074_;
    // level
    public Level f_91073_;
    // font
    public final Font f_91062_ = new Font();
    private final SoundManager soundManager = new SoundManager();
    private final Camera camera = new Camera();

    public Minecraft() {
        instance = this;
    }

    // getInstance
    public static Minecraft m_91087_() { return instance; }

    // getSoundManager
    public SoundManager m_91106_() { return soundManager; }

    // the main camera (stand-in for gameRenderer.getMainCamera()), at the player's eyes
    public Camera camera() {
        if (f_91074_ != null) {
            Vec3 eyes = f_91074_.m_146892_();
            camera.m_90584_(eyes.f_82479_, eyes.f_82480_, eyes.f_82481_);
        }
        return camera;
    }

    // one client tick (the host posts the ClientTickEvents around it)
    public void tick() {
        soundManager.tick();
    }
}

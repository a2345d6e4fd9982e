// Stand-in for Minecraft's net.minecraft.client.Camera: a position (the client moves it to the player's eyes).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);

    // getPosition
    public Vec3 m_90583_() { return position; }

    // setPosition
    protected void m_90584_(double x, double y, double z) { position = new Vec3(x, y, z); }
}

// Stand-in for Minecraft's net.minecraft.client.Camera: a position and a look direction, set by the host.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private float xRot;
    private float yRot;

    // getPosition
    public Vec3 m_90583_() { return position; }

    // setPosition
    public void m_90584_(double x, double y, double z) { position = new Vec3(x, y, z); }

    // setRotation
    public void m_90572_(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    // getXRot / getYRot
    public float m_90589_() { return xRot; }
    public float m_90590_() { return yRot; }
}

// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.helpers.RendererHelper: draws the outline of a box (the 12 edges
// as one batch of line vertices) through the Tesselator's buffer.
package xyz.pixelatedw.mineminenomi.api.helpers;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class RendererHelper {
    public static final ResourceLocation FORCEFIELD_LOCATION = new ResourceLocation("minecraft", "textures/misc/forcefield.png");

    // Box centred on x/y/z with half-sizes sizeX/Y/Z; nothing is drawn when the camera is farther than maxDistance
    // horizontally or maxHeight vertically.
    public static void renderAreaBorder(PoseStack poseStack, Camera camera, BufferBuilder buffer, double x, double y, double z,
            float sizeX, float sizeY, float sizeZ, float red, float green, float blue, float alpha, float maxDistance,
            float maxHeight, ResourceLocation texture) {
        Vec3 eye = camera.m_90583_();
        if (Math.abs(eye.f_82479_ - x) > maxDistance + sizeX || Math.abs(eye.f_82481_ - z) > maxDistance + sizeZ
                || Math.abs(eye.f_82480_ - y) > maxHeight + sizeY) {
            return;
        }
        buffer.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        double[] xs = {x - sizeX, x + sizeX};
        double[] ys = {y - sizeY, y + sizeY};
        double[] zs = {z - sizeZ, z + sizeZ};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(buffer, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha);
                line(buffer, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha);
                line(buffer, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha);
            }
        }
        Tesselator.m_85913_().m_85914_();
    }

    private static void line(BufferBuilder buffer, double x1, double y1, double z1, double x2, double y2, double z2,
            float red, float green, float blue, float alpha) {
        buffer.m_5483_(x1, y1, z1).m_85950_(red, green, blue, alpha).m_5752_();
        buffer.m_5483_(x2, y2, z2).m_85950_(red, green, blue, alpha).m_5752_();
    }
}

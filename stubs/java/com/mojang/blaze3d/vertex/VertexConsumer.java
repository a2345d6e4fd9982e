// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer: vertex-by-vertex building.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    // vertex
    VertexConsumer m_5483_(double x, double y, double z);

    // color(int r, g, b, a)
    VertexConsumer m_6122_(int r, int g, int b, int a);

    // color(float r, g, b, a)
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
    }

    // endVertex
    void m_5752_();
}

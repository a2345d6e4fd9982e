// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder: draws nothing; counts the vertices ended and the bounds of their
// positions and the colours they had (public fields the host reads, then resetRecord()).
package com.mojang.blaze3d.vertex;

import java.util.LinkedHashSet;
import java.util.Set;

public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private double x;
    private double y;
    private double z;
    private String colour = "none";
    private final Set<String> colours = new LinkedHashSet<>();
    public int vertexCount;
    public int batchCount;
    public double minX = Double.POSITIVE_INFINITY;
    public double minY = Double.POSITIVE_INFINITY;
    public double minZ = Double.POSITIVE_INFINITY;
    public double maxX = Double.NEGATIVE_INFINITY;
    public double maxY = Double.NEGATIVE_INFINITY;
    public double maxZ = Double.NEGATIVE_INFINITY;

    // begin
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true;
    }

    @Override
    public BufferBuilder m_5483_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public BufferBuilder m_6122_(int r, int g, int b, int a) {
        this.colour = r + "," + g + "," + b + "," + a;
        return this;
    }

    /**
     * Ending a vertex here only counts it and widens the recorded bounds and colour set. Nothing
     * is kept, unlike Minecraft's BufferBuilder, which writes each vertex into its byte buffer for
     * drawing.
     */
    @Override
    public void m_5752_() {
        vertexCount++;
        colours.add(colour);
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        minZ = Math.min(minZ, z);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
        maxZ = Math.max(maxZ, z);
    }

    // ends the batch being built (what Tesselator.end() does)
    void finish() {
        building = false;
        batchCount++;
    }

    public void resetRecord() {
        vertexCount = 0;
        batchCount = 0;
        colours.clear();
        minX = minY = minZ = Double.POSITIVE_INFINITY;
        maxX = maxY = maxZ = Double.NEGATIVE_INFINITY;
    }

    @Override
    public String toString() {
        return vertexCount == 0 ? "no vertices" : String.format("%d vertices in %d batches within %.1f,%.1f,%.1f..%.1f,%.1f,%.1f in colour %s",
                vertexCount, batchCount, minX, minY, minZ, maxX, maxY, maxZ, String.join(" and ", colours));
    }
}

// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex formats named by the stand-ins.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    // POSITION_COLOR
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");

    private DefaultVertexFormat() {
    }
}

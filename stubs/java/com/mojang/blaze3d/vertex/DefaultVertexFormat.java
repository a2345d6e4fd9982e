// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex formats named by the stand-ins.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    // POSITION_COLOR
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
    // POSITION_COLOR_NORMAL
    public static final VertexFormat f_166851_ = new VertexFormat("position_color_normal");

    private DefaultVertexFormat() {
    }
}

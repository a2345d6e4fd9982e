// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack: a stack of translate+scale transforms (no rotation, no matrices).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(0, 0, 0, 1, 1, 1));
    }

    // pushPose
    public void m_85836_() {
        Pose p = stack.peek();
        stack.push(new Pose(p.tx, p.ty, p.tz, p.sx, p.sy, p.sz));
    }

    // popPose
    public void m_85849_() {
        // Popping the last remaining pose throws in this stub. Minecraft's popPose just removes
        // the last entry, with no such check.
        if (stack.size() == 1) throw new IllegalStateException("PoseStack underflow");
        stack.pop();
    }

    // translate(double)
    public void m_85837_(double x, double y, double z) {
        Pose p = stack.peek();
        p.tx += p.sx * x;
        p.ty += p.sy * y;
        p.tz += p.sz * z;
    }

    // translate(float)
    public void m_252880_(float x, float y, float z) { m_85837_(x, y, z); }

    // scale
    public void m_85841_(float x, float y, float z) {
        Pose p = stack.peek();
        p.sx *= x;
        p.sy *= y;
        p.sz *= z;
    }

    // last
    public Pose m_85850_() { return stack.peek(); }

    public static final class Pose {
        private double tx;
        private double ty;
        private double tz;
        private float sx;
        private float sy;
        private float sz;

        Pose(double tx, double ty, double tz, float sx, float sy, float sz) {
            this.tx = tx;
            this.ty = ty;
            this.tz = tz;
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
        }

        // a point through this transform
        public double x(double x) { return tx + sx * x; }
        public double y(double y) { return ty + sy * y; }
        public double z(double z) { return tz + sz * z; }
        public float scaleX() { return sx; }
    }
}

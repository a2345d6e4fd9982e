// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: nothing is rasterised; each string drawn is recorded (text without
// formatting codes, screen position after the pose's translate/scale, colour) in `texts`, each fill in `fills`; the host prints and clears.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final int width;
    private final int height;
    public final List<DrawnText> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // guiWidth / guiHeight
    public int m_280182_() { return width; }
    public int m_280206_() { return height; }

    // pose
    public PoseStack m_280168_() { return pose; }

    // drawString(font, text, x, y, colour, shadow): returns the x after the text
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        PoseStack.Pose p = pose.m_85850_();
        texts.add(new DrawnText(ChatFormatting.m_126649_(text), (int) Math.round(p.x(x)), (int) Math.round(p.y(y)), color, p.scaleX()));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    // fill(x1, y1, x2, y2, colour)
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        PoseStack.Pose p = pose.m_85850_();
        fills.add(new Fill((int) Math.round(p.x(Math.min(x1, x2))), (int) Math.round(p.y(Math.min(y1, y2))),
                (int) Math.round(p.x(Math.max(x1, x2))), (int) Math.round(p.y(Math.max(y1, y2))), color));
    }

    public record DrawnText(String text, int x, int y, int color, float scale) {
        @Override
        public String toString() {
            return String.format("\"%s\" at %d,%d colour #%08X%s", text, x, y, color, scale == 1.0F ? "" : " scale " + scale);
        }
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
        @Override
        public String toString() { return String.format("fill %d,%d..%d,%d colour #%08X", x1, y1, x2, y2, color); }
    }
}

/*
 * Draws two client HUD elements from one overlay registered above all others: a short-lived debug
 * line, and a queue of entering and leaving announcements. setHudText shows a line for 1.5 seconds
 * after each call. queueTransition appends title and subtitle pairs, and render plays them one at
 * a time for 3.2 seconds each, fading in and out. All state is static and is read on every render
 * frame, and reset clears both elements. Titles and subtitles are word-wrapped and scaled to fit
 * the screen width, and the subtitle shrinks further to fit the space below the title.
 */
package com.pelnera.mmnmaddon.client;


import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;

@OnlyIn(Dist.CLIENT)
public class ProtectedSiteHudOverlay
{
    private static final int ENTER_COLOR = 0x36F6FF;
    private static final int LEAVE_COLOR = 0xFF4D55;
    private static final int SUBTITLE_COLOR = 0xFFB000;
    /**
     * Lowest y for the debug line; it moves down to an eighth of the screen height when that is
     * larger.
     */
    private static final int DEBUG_HUD_TOP_MARGIN = 48;
    /**
     * When the queue is full, the oldest pending transition is dropped so the newest one still
     * shows.
     */
    private static final int MAX_QUEUED_TRANSITIONS = 8;
    private static final long TRANSITION_DURATION_MS = 3200L;

    private static String hudText = "";
    private static long visibleUntilMillis = 0L;

    /**
     * Holds pending transitions only. The one on screen is kept in currentTransition and does not
     * count toward the cap.
     */
    private static final Deque<Transition> QUEUE = new ArrayDeque<>();
    private static Transition currentTransition;

    private static final class Transition
    {
        private final boolean leaving;
        private final String title;
        private final String subtitle;
        private long startMillis;
        private long endMillis;

        private Transition(boolean leaving, String title, String subtitle)
        {
            this.leaving = leaving;
            this.title = title;
            this.subtitle = subtitle;
        }

        /**
         * Timing is set only when the transition leaves the queue, so time spent waiting does not
         * shorten its display.
         */
        private void start(long now)
        {
            this.startMillis = now;
            this.endMillis = now + TRANSITION_DURATION_MS;
        }
    }

    public static void register(RegisterGuiOverlaysEvent event)
    {
        event.registerAboveAll("protected_site_hud", ProtectedSiteHudOverlay::render);
    }

    public static void setHudText(String text)
    {
        hudText = text == null ? "" : text;
        // Each call extends visibility to 1.5 seconds from now, so callers must keep sending text
        // to keep it up. Empty text hides it at once.
        visibleUntilMillis = hudText.isEmpty() ? 0L : System.currentTimeMillis() + 1500L;
    }

    public static void queueTransition(String action, String title, String subtitle)
    {
        String cleanTitle = title == null ? "" : title.trim();
        if (cleanTitle.isEmpty())
            return;

        if (QUEUE.size() >= MAX_QUEUED_TRANSITIONS)
            QUEUE.removeFirst();

        // Any action other than "leaving" (matched case-insensitively) counts as entering.
        QUEUE.addLast(new Transition("leaving".equalsIgnoreCase(action), cleanTitle, subtitle == null ? "" : subtitle.trim()));
    }

    public static void reset()
    {
        hudText = "";
        visibleUntilMillis = 0L;
        QUEUE.clear();
        currentTransition = null;
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight)
    {
        var minecraft = Minecraft.m_91087_();
        var font = minecraft.f_91062_;

        renderDebugHud(graphics, font, screenWidth, screenHeight);
        renderTransition(graphics, font, screenWidth, screenHeight);
    }

    private static void renderDebugHud(GuiGraphics graphics, Font font, int screenWidth, int screenHeight)
    {
        if (hudText.isEmpty() || System.currentTimeMillis() > visibleUntilMillis)
            return;

        int textWidth = font.m_92895_(hudText);
        int x = (screenWidth - textWidth) / 2;
        // Clamped so the box stays 8 pixels above the bottom. On a 240-pixel-high screen, 240/8 =
        // 30 loses to the 48 margin, so y = 48.
        int y = Math.min(Math.max(DEBUG_HUD_TOP_MARGIN, screenHeight / 8), screenHeight - font.f_92714_ - 8);

        // A translucent black backdrop, padded 5 pixels to each side and 3 pixels above and below
        // the text.
        graphics.m_280509_(x - 5, y - 3, x + textWidth + 5, y + font.f_92714_ + 3, 0x77000000);
        graphics.m_280056_(font, hudText, x, y, 0xFFE6C65A, true);
    }

    private static void renderTransition(GuiGraphics graphics, Font font, int screenWidth, int screenHeight)
    {
        long now = System.currentTimeMillis();
        // The next queued transition starts on the first frame after the current one ends, so
        // transitions play back to back and never overlap.
        if (currentTransition == null || now >= currentTransition.endMillis)
        {
            currentTransition = QUEUE.pollFirst();
            if (currentTransition != null)
                currentTransition.start(now);
        }

        if (currentTransition == null)
            return;

        // Example: at 1600 ms in, progress is 0.5 and alphaFor returns 255.
        float progress = (float) (now - currentTransition.startMillis) / (float) TRANSITION_DURATION_MS;
        int alpha = alphaFor(progress);
        // Skips fully transparent frames, including the first frame of each transition, where
        // progress is 0, and those with an alpha below 4, which text drawing treats as opaque.
        if (alpha < 4)
            return;

        String title = currentTransition.leaving ? "Leaving " + currentTransition.title + "." : "Entering " + currentTransition.title;
        int maxWidth = Math.max(80, screenWidth - 56);
        // Titles wrap at half the usable width but may be drawn at up to 3x scale, which scaleFor
        // then limits to the full width. The style code is prefixed so that width is measured with
        // the bold or italic style applied.
        List<String> titleLines = wrap(font, title, maxWidth / 2, ChatFormatting.BOLD.toString());
        List<String> subtitleLines = wrap(font, currentTransition.subtitle, Math.max(80, (int) (maxWidth / 1.15f)), ChatFormatting.ITALIC.toString());

        // The title block starts at 43% of the screen height, but never above 54 pixels.
        int y = Math.max(54, (int) (screenHeight * 0.43f));
        int titleColor = withAlpha(currentTransition.leaving ? LEAVE_COLOR : ENTER_COLOR, alpha);
        int subtitleColor = withAlpha(SUBTITLE_COLOR, alpha);

        float titleScale = scaleFor(font, titleLines, maxWidth, 3.0f, 0.8f);
        float subtitleScale = scaleFor(font, subtitleLines, maxWidth, 1.45f, 0.75f);

        // The subtitle begins below the scaled title lines plus a 6-pixel gap.
        int subtitleY = y + Math.round((titleLines.size() * font.f_92714_ + 6) * titleScale);
        if (!subtitleLines.isEmpty())
        {
            int availableHeight = Math.max(1, screenHeight - subtitleY - 8);
            int unscaledSubtitleHeight = subtitleLines.size() * (font.f_92714_ + 2);
            // Shrinks the subtitle to fit the height left above an 8-pixel bottom margin, but
            // never below 0.45 scale. For example, 30 unscaled pixels of lines with 15 pixels left
            // gives a scale of 0.5.
            subtitleScale = Math.max(0.45f, Math.min(subtitleScale, (float) availableHeight / (float) unscaledSubtitleHeight));
        }

        drawCenteredLines(graphics, font, titleLines, screenWidth / 2.0f, y, titleScale, titleColor);
        drawCenteredLines(graphics, font, subtitleLines, screenWidth / 2.0f, subtitleY, subtitleScale, subtitleColor);
    }

    private static void drawCenteredLines(GuiGraphics graphics, Font font, List<String> lines, float centerX, int y, float scale, int color)
    {
        if (lines.isEmpty())
            return;

        var pose = graphics.m_280168_();
        pose.m_85836_();
        // The translation and scale are undone by the call after the loop, so they do not leak
        // into other HUD drawing. Lines are laid out in unscaled units around x = 0.
        pose.m_252880_(centerX, y, 0.0f);
        pose.m_85841_(scale, scale, 1.0f);

        for (int i = 0; i < lines.size(); i++)
        {
            String line = lines.get(i);
            // Each line is centered on its own width, and lines are spaced by the font's line
            // height plus 2.
            int lineX = -font.m_92895_(line) / 2;
            graphics.m_280056_(font, line, lineX, i * (font.f_92714_ + 2), color, true);
        }

        pose.m_85849_();
    }

    private static float scaleFor(Font font, List<String> lines, int maxWidth, float preferred, float minimum)
    {
        // Starting at 1 means an empty list cannot cause a division by zero.
        int widest = 1;
        for (String line : lines)
            widest = Math.max(widest, font.m_92895_(line));

        // Example: a widest line of 400 with maxWidth 300 gives 0.75, which the title's 0.8
        // minimum raises to 0.8.
        return Math.max(minimum, Math.min(preferred, (float) maxWidth / (float) widest));
    }

    private static List<String> wrap(Font font, String text, int maxWidth, String style)
    {
        List<String> lines = new ArrayList<>();
        String clean = text == null ? "" : text.trim();
        if (clean.isEmpty())
            return lines;

        StringBuilder line = new StringBuilder();
        for (String word : clean.split("\\s+"))
        {
            String candidate = line.length() == 0 ? word : line + " " + word;
            // A break is made only when the line already holds text, so a single word wider than
            // maxWidth still gets a line of its own.
            if (font.m_92895_(style + candidate) > maxWidth && line.length() != 0)
            {
                lines.add(style + line);
                line.setLength(0);
                line.append(word);
            }
            else
            {
                line.setLength(0);
                line.append(candidate);
            }
        }

        if (line.length() > 0)
            lines.add(style + line);

        return lines;
    }

    private static int alphaFor(float progress)
    {
        // Fades in over the first 12% of the duration (about 384 ms) and out over the last 22%
        // (about 704 ms). Example: progress 0.89 gives 255 * 0.5, which is 127.
        if (progress < 0.12f)
            return (int) (255.0f * (progress / 0.12f));

        if (progress > 0.78f)
            return (int) (255.0f * Math.max(0.0f, (1.0f - progress) / 0.22f));

        return 255;
    }

    private static int withAlpha(int color, int alpha)
    {
        // Replaces the top byte of an RGB color with the alpha value, giving the ARGB color that
        // text drawing takes.
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }
}

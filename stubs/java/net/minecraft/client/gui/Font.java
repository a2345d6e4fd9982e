// Stand-in for Minecraft's net.minecraft.client.gui.Font: a fixed-width font, 6 px per character (formatting codes take no space),
// 9 px line height.
package net.minecraft.client.gui;

import net.minecraft.ChatFormatting;

public class Font {
    // lineHeight
    public final int f_92714_ = 9;

    // width(String)
    public int m_92895_(String text) {
        return text == null ? 0 : ChatFormatting.m_126649_(text).length() * 6;
    }
}

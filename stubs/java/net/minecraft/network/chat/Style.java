// Stand-in for Minecraft's net.minecraft.network.chat.Style: an immutable text style (colour as a ChatFormatting, the five formats, click event).
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/**
 * Colours are ChatFormatting values rather than Minecraft's TextColor, so RGB colours cannot be
 * held; hover events, insertion and font are absent, and isEmpty compares by value, where
 * Minecraft checks identity with EMPTY.
 */
public final class Style {
    // EMPTY
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);

    private final ChatFormatting color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final ClickEvent clickEvent;

    private Style(ChatFormatting color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated, ClickEvent clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
    }

    // getColor (here the colour's ChatFormatting)
    public ChatFormatting m_131135_() { return color; }

    public boolean m_131154_() { return bold == Boolean.TRUE; }
    public boolean m_131161_() { return italic == Boolean.TRUE; }
    public boolean m_131168_() { return strikethrough == Boolean.TRUE; }
    public boolean m_131171_() { return underlined == Boolean.TRUE; }
    public boolean m_131176_() { return obfuscated == Boolean.TRUE; }

    // getClickEvent
    public ClickEvent m_131182_() { return clickEvent; }

    // isEmpty
    public boolean m_131179_() { return this.equals(f_131099_); }

    // withColor
    public Style m_131148_(ChatFormatting c) {
        // Any constant, even a format such as BOLD, is stored as the colour; Minecraft maps
        // non-colour formats to no colour.
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    // withBold / withItalic / withUnderlined / withStrikethrough / withObfuscated
    public Style m_131136_(Boolean v) { return new Style(color, v, italic, underlined, strikethrough, obfuscated, clickEvent); }
    public Style m_131155_(Boolean v) { return new Style(color, bold, v, underlined, strikethrough, obfuscated, clickEvent); }
    public Style m_131162_(Boolean v) { return new Style(color, bold, italic, v, strikethrough, obfuscated, clickEvent); }
    public Style m_178522_(Boolean v) { return new Style(color, bold, italic, underlined, v, obfuscated, clickEvent); }
    public Style m_178524_(Boolean v) { return new Style(color, bold, italic, underlined, strikethrough, v, clickEvent); }

    // withClickEvent
    public Style m_131142_(ClickEvent e) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e);
    }

    // withColor(ChatFormatting) / applyFormat: a colour replaces the colour (RESET clears everything), a format switches it on
    public Style m_131140_(ChatFormatting f) {
        switch (f) {
            case OBFUSCATED: return m_178524_(true);
            case BOLD: return m_131136_(true);
            case STRIKETHROUGH: return m_178522_(true);
            case UNDERLINE: return m_131162_(true);
            case ITALIC: return m_131155_(true);
            case RESET: return f_131099_;
            default: return m_131148_(f);
        }
    }

    // applyFormats
    public Style m_131152_(ChatFormatting... fs) {
        Style s = this;
        for (ChatFormatting f : fs) s = s.m_131140_(f);
        return s;
    }

    // applyTo: this style over a parent's (unset values inherited)
    public Style m_131146_(Style parent) {
        if (this == f_131099_) return parent;
        if (parent == f_131099_) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Style s && s.color == color && Objects.equals(s.bold, bold) && Objects.equals(s.italic, italic)
                && Objects.equals(s.underlined, underlined) && Objects.equals(s.strikethrough, strikethrough)
                && Objects.equals(s.obfuscated, obfuscated) && Objects.equals(s.clickEvent, clickEvent);
    }

    @Override
    public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent); }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? null : color.m_126666_()) + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", clickEvent=" + clickEvent + "}";
    }
}

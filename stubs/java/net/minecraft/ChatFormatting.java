// Stand-in for Minecraft's net.minecraft.ChatFormatting: colours and formats with their section-sign codes.
package net.minecraft;

import java.util.regex.Pattern;

public enum ChatFormatting {
    BLACK("black", '0'),
    DARK_BLUE("dark_blue", '1'),
    DARK_GREEN("dark_green", '2'),
    DARK_AQUA("dark_aqua", '3'),
    DARK_RED("dark_red", '4'),
    DARK_PURPLE("dark_purple", '5'),
    GOLD("gold", '6'),
    GRAY("gray", '7'),
    DARK_GRAY("dark_gray", '8'),
    BLUE("blue", '9'),
    GREEN("green", 'a'),
    AQUA("aqua", 'b'),
    RED("red", 'c'),
    LIGHT_PURPLE("light_purple", 'd'),
    YELLOW("yellow", 'e'),
    WHITE("white", 'f'),
    OBFUSCATED("obfuscated", 'k'),
    BOLD("bold", 'l'),
    STRIKETHROUGH("strikethrough", 'm'),
    UNDERLINE("underline", 'n'),
    ITALIC("italic", 'o'),
    RESET("reset", 'r');

    private static final Pattern STRIP = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");

    private final String name;
    private final char code;

    /**
     * Only the name and code are kept; Minecraft's constants also carry an index and, for colours,
     * an RGB value.
     */
    ChatFormatting(String name, char code) {
        this.name = name;
        this.code = code;
    }

    // getName
    public String m_126666_() { return name; }

    // stripFormatting
    public static String m_126649_(String text) {
        return text == null ? null : STRIP.matcher(text).replaceAll("");
    }

    @Override
    public String toString() { return "\u00a7" + code; }
}

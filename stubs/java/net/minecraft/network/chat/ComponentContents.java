// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents: what a component itself says (literal text or a translation key).
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents f_237124_ = new net.minecraft.network.chat.contents.LiteralContents("");

    // the plain text of these contents (stand-in for visiting them)
    String text();
}

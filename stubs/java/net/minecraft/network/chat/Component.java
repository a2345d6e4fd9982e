// Stand-in for Minecraft's net.minecraft.network.chat.Component: contents + style + siblings; getString() is the plain text with siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    // literal
    static MutableComponent m_237113_(String text) { return MutableComponent.m_237204_(new LiteralContents(text)); }

    // translatable with arguments
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, args)); }

    // empty
    static MutableComponent m_237119_() { return MutableComponent.m_237204_(ComponentContents.f_237124_); }

    // getStyle
    Style m_7383_();

    // getContents
    ComponentContents m_214077_();

    // getSiblings
    List<Component> m_7360_();

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(m_214077_().text());
        for (Component sibling : m_7360_()) sb.append(sibling.getString());
        return sb.toString();
    }
}

// Stand-in for Minecraft's net.minecraft.network.chat.Component: contents + style + siblings; getString() is the plain text with siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    // literal
    static MutableComponent m_237113_(String text) { return MutableComponent.m_237204_(new LiteralContents(text)); }

    // translatable
    static MutableComponent m_237115_(String key) { return MutableComponent.m_237204_(new TranslatableContents(key, new Object[0])); }

    // translatable with arguments
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, args)); }

    // empty
    static MutableComponent m_237119_() { return MutableComponent.m_237204_(ComponentContents.f_237124_); }

    // nullToEmpty
    static Component m_130674_(String text) { return text != null ? m_237113_(text) : m_237119_(); }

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

    // plainCopy: same contents, no style or siblings
    default MutableComponent m_6879_() { return MutableComponent.m_237204_(m_214077_()); }

    // copy: same contents, style and (shared) sibling components
    default MutableComponent m_6881_() {
        MutableComponent copy = m_6879_().m_6270_(m_7383_());
        for (Component sibling : m_7360_()) copy.m_7220_(sibling);
        return copy;
    }
}

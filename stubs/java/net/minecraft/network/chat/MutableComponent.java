// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: the one component implementation, with append and style changes.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    // create
    public static MutableComponent m_237204_(ComponentContents contents) {
        return new MutableComponent(contents, new ArrayList<>(), Style.f_131099_);
    }

    @Override public ComponentContents m_214077_() { return contents; }
    @Override public List<Component> m_7360_() { return siblings; }
    @Override public Style m_7383_() { return style; }

    // setStyle
    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    // append(Component)
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    // append(String)
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    // withStyle(UnaryOperator<Style>)
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); }

    // withStyle(Style): the given style over the current one
    public MutableComponent m_130948_(Style s) { return m_6270_(s.m_131146_(style)); }

    // withStyle(ChatFormatting)
    public MutableComponent m_130940_(ChatFormatting f) { return m_6270_(style.m_131140_(f)); }

    // withStyle(ChatFormatting...)
    public MutableComponent m_130944_(ChatFormatting... fs) { return m_6270_(style.m_131152_(fs)); }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && c.contents.equals(contents) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() { return (contents.hashCode() * 31 + style.hashCode()) * 31 + siblings.hashCode(); }

    /**
     * Text form differs from Minecraft's, which prints the contents followed by style and siblings
     * inside square brackets.
     */
    @Override
    public String toString() {
        return "Component{" + contents + (style.m_131179_() ? "" : ", style=" + style) + (siblings.isEmpty() ? "" : ", siblings=" + siblings) + "}";
    }
}

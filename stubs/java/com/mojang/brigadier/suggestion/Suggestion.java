// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestion: one completion text replacing a span of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

import java.util.Objects;

public class Suggestion {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    public Message getTooltip() {
        return tooltip;
    }

    // The whole input with this suggestion put in place of its span.
    // The same suggestion widened to a larger span, keeping the input around it.
    public Suggestion expand(String command, StringRange other) {
        if (other.equals(range)) {
            return this;
        }
        StringBuilder result = new StringBuilder();
        if (other.getStart() < range.getStart()) {
            result.append(command, other.getStart(), range.getStart());
        }
        result.append(text);
        if (other.getEnd() > range.getEnd()) {
            result.append(command, range.getEnd(), other.getEnd());
        }
        return new Suggestion(other, result.toString(), tooltip);
    }

    public int compareToIgnoreCase(Suggestion o) {
        return text.compareToIgnoreCase(o.text);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion s && s.range.equals(range) && s.text.equals(text) && Objects.equals(s.tooltip, tooltip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(range, text, tooltip);
    }

    @Override
    public String toString() {
        return text;
    }
}

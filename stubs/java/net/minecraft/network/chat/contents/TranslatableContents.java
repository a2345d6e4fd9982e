// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents: a key plus arguments; no language files, so the
// text is the key followed by the arguments in brackets.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    // getKey
    public String m_237508_() { return key; }

    // getArgs
    public Object[] m_237523_() { return args; }

    /**
     * Vanilla puts arguments only at %s placeholders of the translated text, so an untranslated
     * key without placeholders shows no arguments.
     */
    @Override
    public String text() {
        if (args.length == 0) return key;
        StringBuilder sb = new StringBuilder(key).append('[');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return sb.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }

    @Override
    public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}

// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag: a int[] NBT value (copied on copy()).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class IntArrayTag implements Tag {
    private int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    /** getAsXArray */
    public int[] m_128648_() { return data; }

    public int size() { return data.length; }

    @Override public byte m_7060_() { return 11; }
    @Override public IntArrayTag m_6426_() { return new IntArrayTag(data.clone()); }
    /**
     * Java's array text such as [1, 2]; the game writes SNBT such as [I;1,2].
     */
    @Override public String m_7916_() { return Arrays.toString(data); }
    @Override public String toString() { return m_7916_(); }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    @Override
    public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }
}

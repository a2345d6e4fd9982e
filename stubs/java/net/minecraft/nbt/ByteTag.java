// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: a byte NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    /**
     * Each valueOf builds a new tag here; vanilla returns cached tags for every byte value.
     */
    private ByteTag(byte data) { this.data = data; }

    /** valueOf */
    public static ByteTag m_128266_(byte data) { return new ByteTag(data); }

    /** valueOf(boolean) */
    public static ByteTag m_128273_(boolean b) { return new ByteTag((byte) (b ? 1 : 0)); }

    @Override public byte m_7060_() { return 1; }
    @Override public ByteTag m_6426_() { return this; }
    @Override public Number m_8103_() { return data; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeByte(data); }
}

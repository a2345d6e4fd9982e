// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: named NBT tags (insertion order kept), typed getters with defaults.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() {
        // Keeps insertion order; the game's compound uses a hash map with no set order.
        this(new LinkedHashMap<>());
    }

    CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    // put
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    public void m_128344_(String key, byte v) { tags.put(key, ByteTag.m_128266_(v)); }
    public void m_128376_(String key, short v) { tags.put(key, ShortTag.m_129258_(v)); }
    public void m_128405_(String key, int v) { tags.put(key, IntTag.m_128679_(v)); }
    public void m_128356_(String key, long v) { tags.put(key, LongTag.m_128882_(v)); }
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.m_128566_(v)); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    public void m_128382_(String key, byte[] v) { tags.put(key, new ByteArrayTag(v)); }
    public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    public void m_128379_(String key, boolean v) { tags.put(key, ByteTag.m_128273_(v)); }

    // putUUID: stored as an int array of four ints, like the real game
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        m_128385_(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    // hasUUID
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag t && t.size() == 4;
    }

    // getUUID
    public UUID m_128342_(String key) {
        int[] a = m_128465_(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    // getTagType
    public byte m_128435_(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.m_7060_();
    }

    // contains
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    // contains(key, type); type 99 matches any number tag
    public boolean m_128425_(String key, int type) {
        int actual = m_128435_(key);
        if (actual == type) return true;
        return type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte m_128445_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7063_(); }
    public short m_128448_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7053_(); }
    public int m_128451_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7047_(); }
    public long m_128454_(String key) { NumericTag n = number(key); return n == null ? 0L : n.m_7046_(); }
    public float m_128457_(String key) { NumericTag n = number(key); return n == null ? 0.0F : n.m_7057_(); }
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }

    // getString
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    // getByteArray
    public byte[] m_128463_(String key) {
        return tags.get(key) instanceof ByteArrayTag t ? t.m_128227_() : new byte[0];
    }

    // getIntArray
    public int[] m_128465_(String key) {
        return tags.get(key) instanceof IntArrayTag t ? t.m_128648_() : new int[0];
    }

    // getCompound: a fresh empty compound (not attached) when absent
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // getList: empty when absent or when the elements are of another type
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }

    // remove
    public void m_128473_(String key) { tags.remove(key); }

    // getAllKeys
    public Set<String> m_128431_() { return tags.keySet(); }

    // isEmpty
    public boolean m_128456_() { return tags.isEmpty(); }

    @Override public byte m_7060_() { return TAG_COMPOUND; }

    @Override
    public CompoundTag m_6426_() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.m_6426_()));
        return new CompoundTag(copy);
    }

    @Override public String m_7916_() { return toString(); }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().m_6434_(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            // Keys go out unquoted; the game's text form quotes keys with other than plain
            // characters.
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}

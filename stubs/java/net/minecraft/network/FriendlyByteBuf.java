// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: a growable big-endian byte buffer (no netty) with separate
// reader and writer indexes and the game's encodings (VarInt, UTF-8 strings, packed BlockPos, NBT, components).
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
        this.data = new byte[64];
    }

    // a buffer to read the given bytes from
    public FriendlyByteBuf(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    // the unread bytes
    public byte[] toByteArray() { return Arrays.copyOfRange(data, readerIndex, writerIndex); }

    public int readableBytes() { return writerIndex - readerIndex; }

    private void ensure(int n) {
        if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
    }

    private void need(int n) {
        if (readerIndex + n > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    public FriendlyByteBuf writeByte(int v) {
        ensure(1);
        data[writerIndex++] = (byte) v;
        return this;
    }

    public byte readByte() {
        need(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public FriendlyByteBuf readBytes(byte[] dst) {
        need(dst.length);
        System.arraycopy(data, readerIndex, dst, 0, dst.length);
        readerIndex += dst.length;
        return this;
    }

    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeShort(int v) { return writeByte(v >> 8).writeByte(v); }
    public short readShort() { return (short) ((readByte() & 0xFF) << 8 | readByte() & 0xFF); }

    public FriendlyByteBuf writeInt(int v) { return writeShort(v >> 16).writeShort(v); }
    public int readInt() { return (readShort() & 0xFFFF) << 16 | readShort() & 0xFFFF; }

    public FriendlyByteBuf writeLong(long v) { return writeInt((int) (v >> 32)).writeInt((int) v); }
    public long readLong() { return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL; }

    // writeVarInt
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    // readVarInt
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    // writeUtf(text, maxLength)
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        // Only the char count is checked; Minecraft also rejects UTF-8 encodings longer than three
        // bytes per allowed char and throws netty's EncoderException, not a plain
        // RuntimeException.
        if (text.length() > maxLength) throw new RuntimeException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    // writeUtf(text)
    public FriendlyByteBuf m_130070_(String text) { return m_130072_(text, 32767); }

    // readUtf(maxLength)
    public String m_130136_(int maxLength) {
        int length = m_130242_();
        if (length > maxLength * 3) throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        if (length < 0) throw new RuntimeException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] bytes = new byte[length];
        readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new RuntimeException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    // readUtf()
    public String m_130277_() { return m_130136_(32767); }

    // writeBlockPos
    public FriendlyByteBuf m_130064_(BlockPos pos) { return writeLong(pos.m_121878_()); }

    // readBlockPos
    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }

    // writeResourceLocation
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }

    // readResourceLocation
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); }

    // writeEnum
    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }

    // readEnum
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    // writeNbt: a 0 byte for null, else the NBT binary form
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) return writeByte(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Write failures surface as UncheckedIOException in this stub, where Minecraft throws
        // netty's EncoderException.
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            NbtIo.m_128941_(tag, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return writeBytes(bytes.toByteArray());
    }

    // readNbt
    public CompoundTag m_130260_() {
        // Reads with no size limit, unlike Minecraft, which caps incoming NBT at 2 MiB through an
        // NbtAccounter and fails on larger tags.
        if (readableBytes() > 0 && data[readerIndex] == 0) {
            readerIndex++;
            return null;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data, readerIndex, writerIndex - readerIndex);
        try {
            CompoundTag tag = NbtIo.m_128928_(new DataInputStream(in));
            readerIndex = writerIndex - in.available();
            return tag;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // writeComponent: contents, style and siblings in a small binary form
    public FriendlyByteBuf m_130083_(Component c) {
        // Minecraft writes a component as JSON text through writeUtf; this stub writes its own
        // binary layout (contents flag, colour ordinal, format bit flags, click event, siblings)
        // that only m_130238_ reads, so the bytes differ from the game's packets.
        if (c.m_214077_() instanceof TranslatableContents t) {
            writeBoolean(true);
            m_130070_(t.m_237508_());
            m_130130_(t.m_237523_().length);
            for (Object arg : t.m_237523_()) m_130083_(arg instanceof Component ac ? ac : Component.m_237113_(String.valueOf(arg)));
        } else {
            writeBoolean(false);
            m_130070_(c.m_214077_().text());
        }
        Style s = c.m_7383_();
        writeByte(s.m_131135_() == null ? -1 : s.m_131135_().ordinal());
        writeByte((s.m_131154_() ? 1 : 0) | (s.m_131161_() ? 2 : 0) | (s.m_131171_() ? 4 : 0) | (s.m_131168_() ? 8 : 0) | (s.m_131176_() ? 16 : 0));
        writeBoolean(s.m_131182_() != null);
        if (s.m_131182_() != null) {
            m_130068_(s.m_131182_().m_130622_());
            m_130070_(s.m_131182_().m_130623_());
        }
        m_130130_(c.m_7360_().size());
        for (Component sibling : c.m_7360_()) m_130083_(sibling);
        return this;
    }

    // readComponent
    public Component m_130238_() {
        MutableComponent c;
        if (readBoolean()) {
            String key = m_130277_();
            Object[] args = new Object[m_130242_()];
            for (int i = 0; i < args.length; i++) args[i] = m_130238_();
            c = Component.m_237110_(key, args);
        } else {
            c = Component.m_237113_(m_130277_());
        }
        Style s = Style.f_131099_;
        int color = readByte();
        if (color >= 0) s = s.m_131140_(ChatFormatting.values()[color]);
        int flags = readByte();
        if ((flags & 1) != 0) s = s.m_131136_(true);
        if ((flags & 2) != 0) s = s.m_131155_(true);
        if ((flags & 4) != 0) s = s.m_131162_(true);
        if ((flags & 8) != 0) s = s.m_178522_(true);
        if ((flags & 16) != 0) s = s.m_178524_(true);
        if (readBoolean()) {
            ClickEvent.Action action = m_130066_(ClickEvent.Action.class);
            s = s.m_131142_(new ClickEvent(action, m_130277_()));
        }
        c.m_6270_(s);
        int siblings = m_130242_();
        for (int i = 0; i < siblings; i++) c.m_7220_(m_130238_());
        return c;
    }
}

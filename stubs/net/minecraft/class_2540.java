// Stand-in for Minecraft's PacketByteBuf: a growable byte buffer with a read position.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Keeps its bytes in a plain array and does not extend Netty's ByteBuf, unlike the game; only
 * varints, byte arrays and strings are offered.
 */
public class class_2540 {
    private byte[] data = new byte[64];
    private int writer, reader;

    public class_2540 writeByte(int b) {
        if (writer == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writer++] = (byte) b;
        return this;
    }
    public byte readByte() {
        if (reader >= writer) throw new IndexOutOfBoundsException("No bytes left to read");
        return data[reader++];
    }
    public int readableBytes() { return writer - reader; }
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) { writeByte(value & 0x7F | 0x80); value >>>= 7; }
        return writeByte(value);
    }
    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }
    public class_2540 method_10813(byte[] bytes) {
        method_10804(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }
    public byte[] method_10795(int maxSize) {
        int length = method_10816();
        if (length < 0 || length > maxSize || length > readableBytes()) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxSize);
        byte[] bytes = Arrays.copyOfRange(data, reader, reader + length);
        reader += length;
        return bytes;
    }
    /**
     * Failures throw IllegalStateException here, where the game throws Netty's EncoderException or
     * DecoderException.
     */
    public class_2540 method_10788(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        return method_10813(s.getBytes(StandardCharsets.UTF_8));
    }
    public String method_10800(int maxLength) {
        String s = new String(method_10795(maxLength * 3), StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}

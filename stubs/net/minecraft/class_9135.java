// Stand-in for Minecraft's PacketCodecs (the ones the mod's payloads use).
package net.minecraft;

public final class class_9135 {
    public static final class_9139<class_2540, Boolean> field_48547 = class_9139.of((buf, v) -> buf.writeByte(v ? 1 : 0), buf -> buf.readByte() != 0);
    public static final class_9139<class_2540, Integer> field_48550 = class_9139.of(class_2540::method_10804, class_2540::method_10816);

    public static class_9139<class_2540, String> method_56364(int maxLength) {
        return class_9139.of((buf, s) -> buf.method_10788(s, maxLength), buf -> buf.method_10800(maxLength));
    }
    public static class_9139<class_2540, byte[]> method_56895(int maxSize) {
        return class_9139.of((buf, bytes) -> {
            if (bytes.length > maxSize) throw new IllegalStateException("ByteArray with size " + bytes.length + " is bigger than allowed " + maxSize);
            buf.method_10813(bytes);
        }, buf -> buf.method_10795(maxSize));
    }
}

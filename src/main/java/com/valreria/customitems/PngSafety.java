package com.valreria.customitems;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/** Refuses files that are not PNGs or whose header declares dimensions out of bounds, before anything decodes them. */
public final class PngSafety {
    static final int MAX_DIMENSION = 4096;
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private static final int HEADER_BYTES = 24;

    private PngSafety() {
    }

    public record Dimensions(int width, int height) {
    }

    public static Dimensions validate(Path path) throws IOException {
        try (InputStream stream = Files.newInputStream(path)) {
            return validateBytes(stream.readNBytes(HEADER_BYTES), path);
        }
    }

    /** Checks the signature and the IHDR chunk that must follow it; only the first 24 bytes are read. */
    public static Dimensions validateBytes(byte[] bytes, Path source) throws IOException {
        if (bytes.length < HEADER_BYTES || !Arrays.equals(bytes, 0, 8, SIGNATURE, 0, 8)
                || ByteBuffer.wrap(bytes).getInt(8) != 13
                || !"IHDR".equals(new String(bytes, 12, 4, StandardCharsets.ISO_8859_1))) {
            throw new IOException("Not a PNG file: " + source);
        }
        long width = Integer.toUnsignedLong(ByteBuffer.wrap(bytes).getInt(16));
        long height = Integer.toUnsignedLong(ByteBuffer.wrap(bytes).getInt(20));
        if (width < 1 || height < 1 || width > MAX_DIMENSION || height > MAX_DIMENSION) {
            throw new IOException("PNG dimensions " + width + "x" + height + " are outside 1.." + MAX_DIMENSION + ": " + source);
        }
        return new Dimensions((int) width, (int) height);
    }
}

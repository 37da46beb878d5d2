/*
 * Checks two file guards. FileTreeManifest writes a manifest of a directory tree and later reports
 * whether the tree still matches it. PngSafety reads a PNG's width and height and refuses files
 * that are not PNGs or whose size is out of bounds. The PNG test forges header bytes rather than
 * writing odd images.
 */
package com.valreria.customitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSafetyTest {
    @TempDir
    Path dir;

    @Test
    void manifestDetectsChangedAddedAndRemovedFiles() throws IOException {
        FileTreeManifest.Limits limits = new FileTreeManifest.Limits(10, 10_000, 1_000, 10_000);
        // The predicate receives paths relative to dir and singles out the manifest file itself,
        // which sits inside the tree it describes.
        Predicate<Path> metadata = relative -> relative.toString().equals("manifest");
        Path manifest = dir.resolve("manifest");
        Path one = Files.createDirectories(dir.resolve("a")).resolve("one.json");
        Files.writeString(one, "1");
        Path two = Files.writeString(dir.resolve("two.png"), "2");
        FileTreeManifest.write(dir, manifest, limits, metadata);
        assertTrue(FileTreeManifest.matches(dir, manifest, limits, metadata));

        // Each step changes one thing: content, then an added file, then a removal. Restoring the
        // content and deleting the extra file brings the match back, so the check compares the
        // tree as it is now.
        Files.writeString(one, "9");
        assertFalse(FileTreeManifest.matches(dir, manifest, limits, metadata));
        Files.writeString(one, "1");
        Path extra = Files.writeString(dir.resolve("a/extra.json"), "");
        assertFalse(FileTreeManifest.matches(dir, manifest, limits, metadata));
        Files.delete(extra);
        assertTrue(FileTreeManifest.matches(dir, manifest, limits, metadata));
        Files.delete(two);
        assertFalse(FileTreeManifest.matches(dir, manifest, limits, metadata));
        // With the first limit at 0, write fails on this tree, which still holds a file.
        assertThrows(IOException.class, () -> FileTreeManifest.write(dir, manifest,
                new FileTreeManifest.Limits(0, 10_000, 1_000, 10_000), metadata));
    }

    @Test
    void pngSafetyRefusesNonPngsAndOutOfBoundsDimensions() throws IOException {
        Path png = dir.resolve("layer.png");
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", png.toFile());
        assertEquals(new PngSafety.Dimensions(64, 32), PngSafety.validate(png));

        Path text = Files.writeString(dir.resolve("fake.png"), "GIF89a, definitely not a PNG file");
        assertThrows(IOException.class, () -> PngSafety.validate(text));
        // By the PNG standard, the first 24 bytes are the 8-byte signature and the IHDR length and
        // type, followed by the width at offset 16 and the height at offset 20 as big-endian ints,
        // which is ByteBuffer's default order.
        byte[] header = Arrays.copyOf(Files.readAllBytes(png), 24);
        // Each case overwrites both fields of the same header copy: a width of 5000, a width of 0
        // and a height of -1.
        for (int[] size : new int[][] {{5000, 32}, {0, 32}, {64, -1}}) {
            ByteBuffer.wrap(header).putInt(16, size[0]).putInt(20, size[1]);
            assertThrows(IOException.class, () -> PngSafety.validateBytes(header, png));
        }
    }
}

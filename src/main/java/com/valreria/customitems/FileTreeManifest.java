/*
 * Builds and checks a text manifest of a directory tree. describe walks the tree, hashes each
 * regular file that is not metadata with SHA-256 and sorts the lines by relative path; write
 * stores that text and matches rebuilds it and compares. Breaking any limit, or meeting a
 * non-regular file, raises an IOException while describing.
 */
package com.valreria.customitems;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * A text list of every regular file under a root but the metadata files: one "sha256 size path"
 * line each, sorted by relative path. A link or special file, or a tree over the limits, is refused.
 */
public final class FileTreeManifest {
    /**
     * Bounds checked while walking and hashing; maxManifestBytes covers both writing the manifest
     * and reading it back.
     */
    public record Limits(int maxEntries, long maxManifestBytes, long maxEntryBytes, long maxTotalBytes) {
    }

    private FileTreeManifest() {
    }

    public static void write(Path root, Path manifestFile, Limits limits, Predicate<Path> isMetadata) throws IOException {
        byte[] manifest = describe(root, limits, isMetadata).getBytes(StandardCharsets.UTF_8);
        if (manifest.length > limits.maxManifestBytes()) {
            throw new IOException("File manifest of " + root + " exceeds " + limits.maxManifestBytes() + " bytes");
        }
        Files.write(manifestFile, manifest);
    }

    /** Whether the tree still holds exactly the files of the manifest, with the same contents. */
    public static boolean matches(Path root, Path manifestFile, Limits limits, Predicate<Path> isMetadata) throws IOException {
        // A missing, linked or oversized manifest never matches and is never read.
        if (!Files.isRegularFile(manifestFile, LinkOption.NOFOLLOW_LINKS) || Files.size(manifestFile) > limits.maxManifestBytes()) {
            return false;
        }
        String expected = Files.readString(manifestFile, StandardCharsets.UTF_8);
        try {
            return expected.equals(describe(root, limits, isMetadata));
        } catch (IOException changed) {
            return false;
        }
    }

    private static String describe(Path root, Limits limits, Predicate<Path> isMetadata) throws IOException {
        // Keyed by relative path, so the text is the same whatever order the walk visits files in.
        Map<String, String> lines = new TreeMap<>();
        // An array so the anonymous visitor can add to it.
        long[] total = {0};
        Files.walkFileTree(root, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
                Path relative = root.relativize(file);
                // Metadata is skipped before any check, so it is neither type-checked nor counted.
                if (isMetadata.test(relative)) {
                    return FileVisitResult.CONTINUE;
                }
                // Without FOLLOW_LINKS the walk reports a symbolic link with its own attributes,
                // so a link fails here.
                if (!attributes.isRegularFile()) {
                    throw new IOException("Not a regular file: " + file);
                }
                // The entry check comes before the put, so exactly maxEntries files pass; the
                // running total is added before comparing, e.g. with maxTotalBytes 100, files of
                // 60 and 50 bytes fail on the second.
                if (lines.size() >= limits.maxEntries() || attributes.size() > limits.maxEntryBytes()
                        || (total[0] += attributes.size()) > limits.maxTotalBytes()) {
                    throw new IOException("File tree exceeds its limits at " + file);
                }
                // Forward slashes keep the text identical on Windows and Unix.
                String path = relative.toString().replace('\\', '/');
                // E.g. "<hex digest> 42 textures/a.png" ending in a newline.
                lines.put(path, sha256(file, limits.maxEntryBytes()) + " " + attributes.size() + " " + path + "\n");
                return FileVisitResult.CONTINUE;
            }
        });
        return String.join("", lines.values());
    }

    private static String sha256(Path file, long maxBytes) throws IOException {
        MessageDigest digest = ValreriaContentArchive.newSha256Digest();
        long read = 0;
        try (InputStream stream = Files.newInputStream(file, LinkOption.NOFOLLOW_LINKS)) {
            byte[] buffer = new byte[16 * 1024];
            for (int count; (count = stream.read(buffer)) != -1; ) {
                // Counts the bytes actually read, since the file may have grown after its size was
                // taken during the walk.
                if ((read += count) > maxBytes) {
                    throw new IOException("File grew past its limit: " + file);
                }
                digest.update(buffer, 0, count);
            }
        }
        return HexFormat.of().formatHex(digest.digest());
    }
}

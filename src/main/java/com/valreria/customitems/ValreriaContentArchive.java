/*
 * Builds a zip archive of content assets from a root folder, keeps it as chunks of at most
 * ValreriaCacheChunkPayload.MAX_CHUNK_BYTES along with its SHA-256 hash, and unpacks such an
 * archive into a cache folder. create gathers files from the fixed sync folders: registry JSON
 * plus the assets referenced by item and mob definitions. It checks each file again against its
 * collected snapshot while reading it, then streams the zip into ChunkedDigestOutputStream, which
 * hashes and chunks in one pass. extract unpacks into a sibling ".tmp" folder under count, size
 * and path limits, writes a hash marker and a file manifest, and then moves the folder into place.
 * isCompleteCache reads that marker and manifest to decide whether an existing cache can be
 * reused.
 */
package com.valreria.customitems;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ValreriaContentArchive {
	/**
	 * Length of a lowercase hex SHA-256 digest (32 bytes, two characters each); isValidHash and
	 * the marker size check in isCompleteCache rely on it.
	 */
	public static final int SHA256_HEX_LENGTH = 64;
	/**
	 * Cap on the compressed archive, enforced while building by ChunkedDigestOutputStream and
	 * checked again before extracting.
	 */
	public static final int MAX_ARCHIVE_BYTES = 64 * 1024 * 1024;
	/**
	 * Cap on the total uncompressed size of all entries, checked both in create and while
	 * extracting.
	 */
	public static final int MAX_EXTRACTED_BYTES = 128 * 1024 * 1024;
	public static final int MAX_ARCHIVE_ENTRIES = 16_384;
	static final int MAX_ENTRY_BYTES = 32 * 1024 * 1024;
	private static final int MAX_ENTRY_NAME_LENGTH = 512;
	/**
	 * Counts every file and directory walked across all sync folders, including files later
	 * filtered out, so it is separate from the entry limit.
	 */
	static final int MAX_ARCHIVE_VISITED_PATHS = 135_168;
	private static final String CACHE_MARKER = ".valreria-cache-ok";
	static final String CACHE_FILE_MANIFEST = ".valreria-cache-files";
	/**
	 * The same limits are handed to FileTreeManifest for both writing and matching, so the
	 * manifest uses the archive's own count and size bounds.
	 */
	private static final FileTreeManifest.Limits CACHE_MANIFEST_LIMITS = new FileTreeManifest.Limits(
			MAX_ARCHIVE_ENTRIES, MAX_ARCHIVE_BYTES, MAX_ENTRY_BYTES, MAX_EXTRACTED_BYTES);
	/**
	 * Only these top-level folders are collected, accepted by isAllowedEntryName, or allowed
	 * during extraction; their order is also the order of entries in the zip.
	 */
	private static final List<String> SYNC_FOLDERS = List.of("registry", "textures", "models", "geo", "animations");
	private final String hash;
	private final int count;
	private final int byteSize;
	private final boolean requiresGeckoLib;
	/**
	 * Every chunk but the last holds exactly MAX_CHUNK_BYTES, whichever constructor built it; an
	 * empty archive has zero chunks.
	 */
	private final byte[][] chunks;

	/**
	 * The hash and count are stored as given and are not recomputed from the bytes.
	 */
	public ValreriaContentArchive(String hash, int count, byte[] bytes, boolean requiresGeckoLib) {
		this.hash = hash;
		this.count = count;
		this.byteSize = bytes.length;
		this.requiresGeckoLib = requiresGeckoLib;
		this.chunks = splitChunks(bytes);
	}

	/**
	 * Takes the chunk arrays produced by ChunkedDigestOutputStream without copying them.
	 */
	private ValreriaContentArchive(String hash, int count, int byteSize, boolean requiresGeckoLib, byte[][] chunks) {
		this.hash = hash;
		this.count = count;
		this.byteSize = byteSize;
		this.requiresGeckoLib = requiresGeckoLib;
		this.chunks = chunks;
	}

	public String hash() {
		return hash;
	}

	public int count() {
		return count;
	}

	public int byteSize() {
		return byteSize;
	}

	public boolean requiresGeckoLib() {
		return requiresGeckoLib;
	}

	/**
	 * Reassembles the chunks into a new array; this only works because byteSize equals the sum of
	 * the chunk lengths, which both constructors keep true.
	 */
	public byte[] bytes() {
		byte[] result = new byte[byteSize];
		int offset = 0;
		for (byte[] chunk : chunks) {
			System.arraycopy(chunk, 0, result, offset, chunk.length);
			offset += chunk.length;
		}
		return result;
	}

	/**
	 * Sorting each folder's files and zeroing each entry time keep entry order and timestamps from
	 * varying between builds of unchanged files.
	 */
	public static ValreriaContentArchive create(Path root, int count, boolean requiresGeckoLib,
			Collection<CustomItemDefinition> definitions, Collection<CustomMobDefinition> mobs) throws IOException {
		Set<String> referencedEntries = referencedEntries(definitions, mobs);
		List<ArchiveSourceFile> sourceFiles = collectSourceFiles(root, referencedEntries);
		// This uses the same chunk size as splitChunks, so both constructors yield the same chunk
		// layout. The limit caps the compressed archive.
		ChunkedDigestOutputStream output = new ChunkedDigestOutputStream(ValreriaCacheChunkPayload.MAX_CHUNK_BYTES,
				MAX_ARCHIVE_BYTES);
		// Running total of uncompressed bytes, so the extraction size limit already fails at build
		// time.
		long uncompressedBytes = 0;
		try (ZipOutputStream zip = new ZipOutputStream(output, StandardCharsets.UTF_8)) {
			for (ArchiveSourceFile sourceFile : sourceFiles) {
				byte[] contents = readStableSourceFile(sourceFile);
				// PNG bytes are validated before they enter the archive; a failure aborts the
				// whole create call.
				if (sourceFile.entryName().endsWith(".png")) {
					PngSafety.validateBytes(contents, sourceFile.path());
				}
				uncompressedBytes += contents.length;
				if (uncompressedBytes > MAX_EXTRACTED_BYTES) {
					throw new IOException("ItemWeaver extracted content exceeds max size");
				}

				ZipEntry entry = new ZipEntry(sourceFile.entryName());
				// A fixed entry time keeps file modification times out of the archive bytes and
				// therefore out of the hash.
				entry.setTime(0);
				zip.putNextEntry(entry);
				zip.write(contents);
				zip.closeEntry();
			}
		}
		// Runs after the zip stream is closed, so the zip's trailing directory is already written
		// and is included in the hash and the chunks.
		ChunkedArchiveData archive = output.finish();
		return new ValreriaContentArchive(archive.hash(), count, archive.byteSize(), requiresGeckoLib, archive.chunks());
	}

	private static List<ArchiveSourceFile> collectSourceFiles(Path root, Set<String> referencedEntries)
			throws IOException {
		Path absoluteRoot = root.toAbsolutePath().normalize();
		BasicFileAttributes rootAttributes = readAttributesNoFollow(absoluteRoot);
		// The no-follow attributes describe a link itself, and Files.isSymbolicLink is checked as
		// well, so a linked root is refused.
		if (rootAttributes.isSymbolicLink() || rootAttributes.isOther() || !rootAttributes.isDirectory()
				|| Files.isSymbolicLink(absoluteRoot)) {
			throw new IOException("ItemWeaver content root is not a real directory: " + root);
		}
		// The real path is used to compare resolved locations, while the lexical check below only
		// guards against odd folder names.
		Path realRoot = absoluteRoot.toRealPath();
		TraversalBudget traversalBudget = new TraversalBudget(MAX_ARCHIVE_VISITED_PATHS);
		List<ArchiveSourceFile> result = new ArrayList<>();
		for (String folder : SYNC_FOLDERS) {
			Path sourceRoot = absoluteRoot.resolve(folder).normalize();
			// A missing sync folder just contributes no entries.
			if (!sourceRoot.startsWith(absoluteRoot) || !Files.exists(sourceRoot, LinkOption.NOFOLLOW_LINKS)) {
				continue;
			}
			BasicFileAttributes sourceRootAttributes = readAttributesNoFollow(sourceRoot);
			if (sourceRootAttributes.isSymbolicLink() || sourceRootAttributes.isOther()
					|| !sourceRootAttributes.isDirectory() || Files.isSymbolicLink(sourceRoot)) {
				throw new IOException("ItemWeaver sync folder must not be a symbolic link or junction: " + sourceRoot);
			}
			Path realSourceRoot = sourceRoot.toRealPath();
			if (!realSourceRoot.startsWith(realRoot)) {
				throw new IOException("ItemWeaver sync folder escapes the content root: " + sourceRoot);
			}
			List<ArchiveSourceFile> folderFiles = new ArrayList<>();
			// No FOLLOW_LINKS option is passed, so links are reported to visitFile instead of
			// being walked, and visitFile rejects them; depth is capped at 512.
			Files.walkFileTree(sourceRoot, Set.of(), 512, new SimpleFileVisitor<>() {
				@Override
				public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attributes)
						throws IOException {
					traversalBudget.visit(directory);
					verifyDirectory(directory, attributes, realSourceRoot);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
					traversalBudget.visit(file);
					if (attributes.isSymbolicLink() || Files.isSymbolicLink(file) || !attributes.isRegularFile()) {
						throw new IOException("ItemWeaver sync tree contains a symbolic link, junction, or special file: " + file);
					}
					Path relative = sourceRoot.relativize(file);
					String entryName = folder + "/" + relative.toString().replace('\\', '/');
					// Unreferenced or disallowed files are skipped before the length and size
					// checks, so they can never fail the build.
					if (!shouldSyncEntry(folder, entryName, referencedEntries)) {
						return FileVisitResult.CONTINUE;
					}
					if (entryName.length() > MAX_ENTRY_NAME_LENGTH) {
						throw new IOException("ItemWeaver sync asset path is too long: " + entryName.length() + " characters");
					}
					if (attributes.size() > MAX_ENTRY_BYTES) {
						throw new IOException("ItemWeaver sync asset is too large: " + entryName + " ("
								+ attributes.size() + " bytes)");
					}
					// Counts the entries kept from earlier folders plus this one; using >= keeps
					// the total at no more than MAX_ARCHIVE_ENTRIES.
					if (result.size() + folderFiles.size() >= MAX_ARCHIVE_ENTRIES) {
						throw new IOException("ItemWeaver content archive has too many entries");
					}
					// The real path, size, modification time and file key form the snapshot that
					// readStableSourceFile later compares against.
					Path realFile = file.toRealPath();
					if (!realFile.startsWith(realSourceRoot)) {
						throw new IOException("ItemWeaver sync asset escapes its content folder: " + file);
					}
					folderFiles.add(new ArchiveSourceFile(file, entryName, realFile, realSourceRoot,
							attributes.size(), attributes.lastModifiedTime(), attributes.fileKey()));
					return FileVisitResult.CONTINUE;
				}
			});
			// Walk order depends on the file system, so sorting by entry name gives a stable order
			// within each folder.
			folderFiles.sort(Comparator.comparing(ArchiveSourceFile::entryName));
			result.addAll(folderFiles);
		}
		return result;
	}

	private static void verifyDirectory(Path directory, BasicFileAttributes attributes, Path realSourceRoot)
			throws IOException {
		if (attributes.isSymbolicLink() || attributes.isOther() || Files.isSymbolicLink(directory)
				|| !attributes.isDirectory()) {
			throw new IOException("ItemWeaver sync tree contains a symbolic link, junction, or special directory: "
					+ directory);
		}
		if (!directory.toRealPath().startsWith(realSourceRoot)) {
			throw new IOException("ItemWeaver sync directory escapes its content folder: " + directory);
		}
	}
	/**
	 * One instance is shared by a whole collectSourceFiles call across all folders; visit throws
	 * on the (max + 1)th path.
	 */
	static final class TraversalBudget {
		private final int maxVisitedPaths;
		private int visitedPaths;

		TraversalBudget(int maxVisitedPaths) {
			if (maxVisitedPaths < 1) {
				throw new IllegalArgumentException("Traversal budget must be positive");
			}
			this.maxVisitedPaths = maxVisitedPaths;
		}

		void visit(Path path) throws IOException {
			visitedPaths++;
			if (visitedPaths > maxVisitedPaths) {
				throw new IOException("ItemWeaver sync tree has too many files or directories (limit "
						+ maxVisitedPaths + "): " + path);
			}
		}
	}

	record ArchiveSourceFile(Path path, String entryName, Path realPath, Path realSourceRoot, long size,
			FileTime lastModifiedTime, Object fileKey) {
	}

	// Reads the whole file, failing if it was swapped or modified since it was collected.
	static byte[] readStableSourceFile(ArchiveSourceFile sourceFile) throws IOException {
		verifySourceFileSnapshot(sourceFile);
		// toIntExact would throw for sizes beyond int range, but collection already capped the
		// size at MAX_ENTRY_BYTES.
		byte[] contents = new byte[Math.toIntExact(sourceFile.size())];
		try (SeekableByteChannel channel = Files.newByteChannel(sourceFile.path(),
				Set.of(StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS))) {
			// Checks again after opening, so a swap between the first check and the open is
			// caught.
			verifySourceFileSnapshot(sourceFile);
			if (channel.size() != sourceFile.size()) {
				throw sourceFileChanged(sourceFile.path());
			}
			ByteBuffer buffer = ByteBuffer.wrap(contents);
			// Counts consecutive empty reads; the seventeenth in a row aborts instead of looping
			// forever, and any progress resets the count.
			int zeroReads = 0;
			while (buffer.hasRemaining()) {
				int read = channel.read(buffer);
				if (read < 0) {
					throw sourceFileChanged(sourceFile.path());
				}
				if (read == 0) {
					zeroReads++;
					if (zeroReads > 16) {
						throw new IOException("ItemWeaver sync asset repeatedly returned no data: " + sourceFile.path());
					}
				} else {
					zeroReads = 0;
				}
			}

			// A one-byte probe after the full read must return -1; any extra byte means the file
			// grew past its snapshot size.
			ByteBuffer extra = ByteBuffer.allocate(1);
			if (channel.read(extra) != -1 || channel.size() != sourceFile.size()) {
				throw sourceFileChanged(sourceFile.path());
			}
		}
		// A final check catches changes to size, time, key or real path made while the bytes were
		// being read.
		verifySourceFileSnapshot(sourceFile);
		return contents;
	}

	private static void verifySourceFileSnapshot(ArchiveSourceFile sourceFile) throws IOException {
		BasicFileAttributes current = readAttributesNoFollow(sourceFile.path());
		if (current.isSymbolicLink() || Files.isSymbolicLink(sourceFile.path()) || !current.isRegularFile()
				|| current.size() != sourceFile.size()
				|| !current.lastModifiedTime().equals(sourceFile.lastModifiedTime())
				|| !sameFileKey(sourceFile.fileKey(), current.fileKey())) {
			throw sourceFileChanged(sourceFile.path());
		}
		Path currentRealPath = sourceFile.path().toRealPath();
		if (!currentRealPath.equals(sourceFile.realPath())
				|| !currentRealPath.startsWith(sourceFile.realSourceRoot())) {
			throw sourceFileChanged(sourceFile.path());
		}
	}

	private static boolean sameFileKey(Object expected, Object actual) {
		// File systems without file keys report null, and null only matches null.
		return expected == null ? actual == null : expected.equals(actual);
	}

	private static BasicFileAttributes readAttributesNoFollow(Path path) throws IOException {
		return Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
	}

	private static IOException sourceFileChanged(Path path) {
		return new IOException("ItemWeaver sync asset changed or became unsafe while the archive was built: " + path);
	}

	public static void extract(byte[] bytes, Path targetRoot) throws IOException {
		if (bytes.length > MAX_ARCHIVE_BYTES) {
			throw new IOException("ItemWeaver content archive exceeds max size: " + bytes.length);
		}
		Path normalizedTarget = targetRoot.toAbsolutePath().normalize();
		Path parent = normalizedTarget.getParent();
		if (parent == null) {
			throw new IOException("Invalid ItemWeaver cache target: " + targetRoot);
		}
		Files.createDirectories(parent);
		// For example, target /cache/abc uses /cache/abc.tmp, and a leftover folder from an
		// earlier failed run is deleted first.
		Path tempRoot = parent.resolve(normalizedTarget.getFileName() + ".tmp").normalize();
		deleteDirectory(tempRoot);
		Files.createDirectories(tempRoot);

		boolean completed = false;
		try {
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8)) {
				ZipEntry entry;
				int entryCount = 0;
				long extractedBytes = 0;
				byte[] buffer = new byte[16 * 1024];
				Set<String> extractedEntries = new HashSet<>();
				// Directory entries count toward the entry limit even though they are skipped.
				while ((entry = zip.getNextEntry()) != null) {
					entryCount++;
					if (entryCount > MAX_ARCHIVE_ENTRIES) {
						throw new IOException("ItemWeaver content archive has too many entries");
					}
					if (entry.isDirectory()) {
						zip.closeEntry();
						continue;
					}
					String entryName = entry.getName();
					if (entryName.length() > MAX_ENTRY_NAME_LENGTH || !isAllowedEntryName(entryName)) {
						throw new IOException("Archive entry uses unsupported path or extension: " + entryName);
					}
					// A repeated name is rejected rather than silently overwriting the earlier
					// file.
					if (!extractedEntries.add(entryName)) {
						throw new IOException("Archive contains a duplicate entry: " + entryName);
					}
					// getSize returns -1 when the size is unknown, so this only rejects declared
					// sizes; the copy loop enforces the real size.
					if (entry.getSize() > MAX_ENTRY_BYTES) {
						throw new IOException("Archive entry too large: " + entryName);
					}

					// Normalizing and then requiring the tempRoot prefix keeps every write inside
					// the temporary folder.
					Path target = tempRoot.resolve(entryName).normalize();
					if (!target.startsWith(tempRoot)) {
						throw new IOException("Archive entry escapes cache folder: " + entryName);
					}
					if (SYNC_FOLDERS.stream().noneMatch(folder -> entryName.startsWith(folder + "/"))) {
						throw new IOException("Archive entry uses unsupported folder: " + entryName);
					}
					Files.createDirectories(target.getParent());
					int read;
					long entryBytes = 0;
					// The default options create the file or truncate it.
					try (OutputStream targetStream = Files.newOutputStream(target)) {
						while ((read = zip.read(buffer)) != -1) {
							entryBytes += read;
							extractedBytes += read;
							if (entryBytes > MAX_ENTRY_BYTES) {
								throw new IOException("Archive entry too large: " + entryName);
							}
							if (extractedBytes > MAX_EXTRACTED_BYTES) {
								throw new IOException("ItemWeaver extracted content exceeds max size");
							}
							targetStream.write(buffer, 0, read);
						}
					}
					zip.closeEntry();
				}
			}
			// The marker is written only after every entry is extracted, and it holds the hash of
			// the full archive bytes that isCompleteCache compares against.
			Files.writeString(tempRoot.resolve(CACHE_MARKER), hash(bytes), StandardCharsets.UTF_8);
			// The marker and manifest files are excluded from the manifest through
			// isCacheMetadata.
			FileTreeManifest.write(tempRoot, tempRoot.resolve(CACHE_FILE_MANIFEST), CACHE_MANIFEST_LIMITS,
					ValreriaContentArchive::isCacheMetadata);
			// The old cache is removed before the move; if the move then fails, the target may no
			// longer exist.
			deleteDirectory(normalizedTarget);
			try {
				// An atomic move is tried first; on any IOException a plain move with
				// REPLACE_EXISTING is used.
				Files.move(tempRoot, normalizedTarget, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException atomicMoveFailed) {
				Files.move(tempRoot, normalizedTarget, StandardCopyOption.REPLACE_EXISTING);
			}
			completed = true;
		} finally {
			// On any failure the temporary folder is removed, so a later call starts from a clean
			// state.
			if (!completed) {
				deleteDirectory(tempRoot);
			}
		}
	}

	public static String hash(byte[] bytes) {
		return sha256(bytes);
	}

	public static boolean isValidHash(String hash) {
		// Accepts only lowercase hex, which matches the output of HexFormat.of() in sha256.
		return hash != null && hash.length() == SHA256_HEX_LENGTH && hash.chars()
				.allMatch(ch -> (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f'));
	}

	/**
	 * Returns false instead of throwing when any read fails.
	 */
	public static boolean isCompleteCache(Path root, String hash) {
		if (!isValidHash(hash)) {
			return false;
		}
		try {
			Path marker = root.resolve(CACHE_MARKER);
			Path manifest = root.resolve(CACHE_FILE_MANIFEST);
			return Files.isDirectory(root) && !Files.isSymbolicLink(root)
					&& Files.isRegularFile(marker) && !Files.isSymbolicLink(marker)
					&& Files.size(marker) <= SHA256_HEX_LENGTH + 2
					&& Files.readString(marker, StandardCharsets.UTF_8).trim().equals(hash)
					&& FileTreeManifest.matches(root, manifest, CACHE_MANIFEST_LIMITS,
							ValreriaContentArchive::isCacheMetadata);
		} catch (IOException ignored) {
			return false;
		}
	}

	/**
	 * Only top-level files named like the marker or the manifest count as metadata.
	 */
	private static boolean isCacheMetadata(Path relative) {
		if (relative.getNameCount() != 1) {
			return false;
		}
		String name = relative.getFileName().toString();
		return CACHE_MARKER.equals(name) || CACHE_FILE_MANIFEST.equals(name);
	}

	public int chunkCount() {
		return chunks.length;
	}

	public byte[] chunk(int index) {
		return chunks[index];
	}

	private static byte[][] splitChunks(byte[] bytes) {
		if (bytes.length == 0) {
			return new byte[0][];
		}
		// With a chunk size of 1000, for example, 2500 bytes gives ceil(2.5) = 3 chunks covering
		// 0–1000, 1000–2000 and 2000–2500.
		int total = Math.max(1, (int) Math.ceil(bytes.length / (double) ValreriaCacheChunkPayload.MAX_CHUNK_BYTES));
		byte[][] chunks = new byte[total][];
		for (int index = 0; index < total; index++) {
			int from = index * ValreriaCacheChunkPayload.MAX_CHUNK_BYTES;
			int to = Math.min(bytes.length, from + ValreriaCacheChunkPayload.MAX_CHUNK_BYTES);
			chunks[index] = Arrays.copyOfRange(bytes, from, to);
		}
		return chunks;
	}

	/**
	 * Builds entry names of the form "folder/path" that collectSourceFiles matches against walked
	 * files.
	 */
	private static Set<String> referencedEntries(Collection<CustomItemDefinition> definitions,
			Collection<CustomMobDefinition> mobs) {
		Set<String> entries = new HashSet<>();
		for (CustomItemDefinition definition : definitions) {
			addEntry(entries, "textures", definition.texture());
			addEntry(entries, "models", definition.model());
			if (definition.type().isArmor()) {
				String armorTexture = definition.armorTexture();
				// For example, armorTexture "iron" yields "textures/models/armor/iron_layer_1.png"
				// and the matching layer 2 name.
				addEntry(entries, "textures", "models/armor/" + armorTexture + "_layer_1.png");
				addEntry(entries, "textures", "models/armor/" + armorTexture + "_layer_2.png");
			}
			if (definition.type().isDripstone()) {
				DripstoneDefinition dripstone = definition.dripstone();
				for (String part : DripstoneDefinition.PARTS) {
					addEntry(entries, "textures", dripstone.textureFor(part));
				}
				addEntry(entries, "textures", dripstone.iconTexture());
			}
			if (definition.usesGeckoRenderer()) {
				GeoRenderDefinition geo = definition.geo();
				addEntry(entries, "geo", geo.model());
				addEntry(entries, "textures", geo.texture());
				addEntry(entries, "animations", geo.animation());
			}
		}
		for (CustomMobDefinition definition : mobs) {
			GeoRenderDefinition geo = definition.geo();
			addEntry(entries, "geo", geo.model());
			addEntry(entries, "textures", geo.texture());
			addEntry(entries, "animations", geo.animation());
			addEntry(entries, "textures", definition.spawnEggTexture());
		}
		return entries;
	}

	private static void addEntry(Set<String> entries, String folder, String relativePath) {
		if (relativePath == null || relativePath.isBlank()) {
			return;
		}
		String entry = folder + "/" + relativePath.replace('\\', '/');
		// Names that fail the rules are dropped silently, so such a reference never matches a
		// file.
		if (isAllowedEntryName(entry)) {
			entries.add(entry);
		}
	}

	private static boolean shouldSyncEntry(String folder, String entryName, Set<String> referencedEntries) {
		if (!isAllowedEntryName(entryName)) {
			return false;
		}
		// Every .json file under registry is synced whether or not it is referenced; every other
		// folder needs a reference.
		if ("registry".equals(folder)) {
			return entryName.endsWith(".json");
		}
		return referencedEntries.contains(entryName);
	}

	private static boolean isAllowedEntryName(String entryName) {
		// ".." anywhere is refused, so even "textures/a..b.png" fails.
		if (entryName.startsWith("/") || entryName.contains("..") || entryName.contains(":") || entryName.contains("\\")) {
			return false;
		}
		if (SYNC_FOLDERS.stream().noneMatch(folder -> entryName.startsWith(folder + "/"))) {
			return false;
		}
		// Any name ending in .json or .png under a sync folder passes.
		return entryName.endsWith(".json")
				|| entryName.endsWith(".png")
				|| entryName.endsWith(".geo.json")
				|| entryName.endsWith(".animation.json");
	}

	private static void deleteDirectory(Path root) throws IOException {
		if (!Files.exists(root)) {
			return;
		}
		try (Stream<Path> stream = Files.walk(root)) {
			// Reverse path order lists children before their parents, so each directory is already
			// empty when it is deleted.
			for (Path child : stream.sorted(Comparator.reverseOrder()).toList()) {
				Files.deleteIfExists(child);
			}
		}
	}

	private static String sha256(byte[] bytes) {
		return HexFormat.of().formatHex(newSha256Digest().digest(bytes));
	}

	static MessageDigest newSha256Digest() {
		try {
			return MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException("SHA-256 unavailable", ex);
		}
	}

	record ChunkedArchiveData(String hash, int byteSize, byte[][] chunks) {
	}

	/**
	 * Hashes and chunks bytes as they are written, so create never holds the archive as one
	 * contiguous array.
	 */
	static final class ChunkedDigestOutputStream extends OutputStream {
		private final int chunkSize;
		private final long maxBytes;
		private final MessageDigest digest = newSha256Digest();
		private final List<byte[]> completedChunks = new ArrayList<>();
		private byte[] currentChunk;
		private int currentChunkLength;
		private long written;
		private boolean closed;
		private ChunkedArchiveData finished;

		ChunkedDigestOutputStream(int chunkSize, long maxBytes) {
			if (chunkSize <= 0) {
				throw new IllegalArgumentException("Chunk size must be positive");
			}
			// Keeping maxBytes within int range means the toIntExact call in finish cannot fail.
			if (maxBytes < 0 || maxBytes > Integer.MAX_VALUE) {
				throw new IllegalArgumentException("Max byte size must fit an int");
			}
			this.chunkSize = chunkSize;
			this.maxBytes = maxBytes;
		}

		@Override
		public void write(int value) throws IOException {
			ensureOpen();
			ensureCapacity(1);
			ensureCurrentChunk();
			currentChunk[currentChunkLength++] = (byte) value;
			digest.update((byte) value);
			written++;
			completeFullChunk();
		}

		@Override
		public void write(byte[] bytes, int offset, int length) throws IOException {
			Objects.checkFromIndexSize(offset, length, bytes.length);
			ensureOpen();
			// Both checks run before the digest or the chunks change, so a rejected write leaves
			// the stream's state untouched.
			ensureCapacity(length);
			digest.update(bytes, offset, length);
			int sourceOffset = offset;
			int remaining = length;
			while (remaining > 0) {
				ensureCurrentChunk();
				// Copies at most the free space in the current chunk; with a chunk size of 1000,
				// 900 bytes used and 250 to write, it copies 100, completes the chunk, then puts
				// 150 into a new one.
				int copied = Math.min(remaining, chunkSize - currentChunkLength);
				System.arraycopy(bytes, sourceOffset, currentChunk, currentChunkLength, copied);
				currentChunkLength += copied;
				sourceOffset += copied;
				remaining -= copied;
				completeFullChunk();
			}
			written += length;
		}

		@Override
		public void close() {
			closed = true;
		}

		/**
		 * Repeated calls return the same result; the trailing partial chunk is copied trimmed to
		 * its length.
		 */
		ChunkedArchiveData finish() {
			if (finished != null) {
				return finished;
			}
			closed = true;
			if (currentChunkLength > 0) {
				completedChunks.add(Arrays.copyOf(currentChunk, currentChunkLength));
				currentChunk = null;
				currentChunkLength = 0;
			}
			finished = new ChunkedArchiveData(HexFormat.of().formatHex(digest.digest()), Math.toIntExact(written),
					completedChunks.toArray(byte[][]::new));
			return finished;
		}

		private void ensureOpen() throws IOException {
			if (closed) {
				throw new IOException("Stream is closed");
			}
		}

		private void ensureCapacity(int length) throws IOException {
			// Comparing written against maxBytes - length avoids overflowing written + length.
			if (length < 0 || written > maxBytes - length) {
				throw new IOException("ItemWeaver content archive exceeds max size: " + maxBytes + " bytes");
			}
		}

		private void ensureCurrentChunk() {
			if (currentChunk == null) {
				currentChunk = new byte[chunkSize];
			}
		}

		private void completeFullChunk() {
			if (currentChunkLength == chunkSize) {
				// A full chunk is stored without copying, and the next write allocates a fresh
				// array.
				completedChunks.add(currentChunk);
				currentChunk = null;
				currentChunkLength = 0;
			}
		}
	}
}

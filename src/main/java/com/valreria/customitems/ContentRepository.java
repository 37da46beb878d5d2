/*
 * Finds the per-world content folder and parses it into a ContentLoadResult. contentRoot chooses
 * between the current and legacy folder names, and logs each conflict or legacy use once through
 * two static concurrent sets. load first creates the expected folder tree and may generate
 * examples. It then reads three groups of files in sorted path order: item definitions from
 * registry/ (skipping registry/mobs/ and the StableSlotAssignments internal directory), drop rules
 * from drops/, and mob definitions from registry/mobs/. A file that fails to parse, or that
 * repeats an id, becomes an error string. A folder that cannot be read aborts the whole load with
 * an IllegalStateException.
 */
package com.valreria.customitems;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class ContentRepository {
    /**
     * Paths already warned about, so each warning is logged at most once per normalized path while
     * the class is loaded; concurrent key sets keep the check-and-add atomic across threads.
     */
    private static final Set<Path> LOGGED_LEGACY_ROOTS = ConcurrentHashMap.newKeySet();
    private static final Set<Path> LOGGED_CONFLICT_ROOTS = ConcurrentHashMap.newKeySet();

    private ContentRepository() {
    }

    /**
     * Chooses a folder under the path returned by server.method_27050(class_5218.field_24188):
     * ItemWeaver when it exists, otherwise Example_Customitems when that exists, otherwise
     * ItemWeaver so load can create it. Only existence is checked; nothing is moved or deleted.
     */
    public static Path contentRoot(MinecraftServer server) {
        Path worldRoot = server.method_27050(class_5218.field_24188);
        Path currentRoot = worldRoot.resolve("ItemWeaver");
        Path legacyRoot = worldRoot.resolve("Example_Customitems");

        boolean currentExists = Files.exists(currentRoot);
        boolean legacyExists = Files.exists(legacyRoot);
        if (currentExists) {
            // The conflict warning is keyed by the world path; add returns false on later calls
            // for the same world, so the warning is skipped.
            if (legacyExists && LOGGED_CONFLICT_ROOTS.add(worldRoot.toAbsolutePath().normalize())) {
                ValreriaItemMod.LOGGER.warn(
                        "{} found both the current content folder {} and legacy folder {}. Using {} and leaving the legacy folder untouched.",
                        "ItemWeaver",
                        currentRoot,
                        legacyRoot,
                        currentRoot);
            }
            return currentRoot;
        }

        if (legacyExists) {
            // Keyed by the legacy folder itself, so repeated calls for the same folder return it
            // without logging again.
            if (LOGGED_LEGACY_ROOTS.add(legacyRoot.toAbsolutePath().normalize())) {
                ValreriaItemMod.LOGGER.warn(
                        "{} is using the legacy content folder {} for compatibility. No files were moved or deleted. To migrate, stop the server and rename that folder to {}.",
                        "ItemWeaver",
                        legacyRoot,
                        "ItemWeaver");
            }
            return legacyRoot;
        }

        // Neither folder exists yet: use the current one.
        return currentRoot;
    }

    /**
     * Convenience overloads: this one resolves the folder from the server, the next reads the
     * examples setting through ValreriaConfig.load() on every call, and the next lists folders
     * with Files::list.
     */
    public static ContentLoadResult load(MinecraftServer server) {
        return load(contentRoot(server));
    }

    public static ContentLoadResult load(Path root) {
        return load(root, ValreriaConfig.load().generateExamples());
    }

    public static ContentLoadResult load(Path root, boolean generateExamples) {
        return load(root, generateExamples, Files::list);
    }

    /**
     * Package-private entry point that lets the caller supply the folder listing; all public
     * overloads end here.
     */
    static ContentLoadResult load(Path root, boolean generateExamples, DirectoryLister directoryLister) {
        // Must run before any reading, because readJsonFiles throws when registry/, registry/mobs/
        // or drops/ is missing; generation also runs before reading, so anything it writes there
        // is parsed by this same load.
        ensureFolders(root);

        if (generateExamples) {
            ExampleContentGenerator.generate(root);
        }

        Map<String, CustomItemDefinition> items = new LinkedHashMap<>();
        Map<String, Path> itemPaths = new LinkedHashMap<>();
        Map<String, CustomMobDefinition> mobs = new LinkedHashMap<>();
        List<DropRule> drops = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        // Mob files live under registry/ and would otherwise be parsed as items; they and the
        // internal directory are skipped here, and mobs are read in their own pass below.
        Path mobsRegistry = root.resolve("registry").resolve("mobs").normalize();
        Path internalRegistry = StableSlotAssignments.internalDirectory(root).normalize();
        // readJsonFiles is called outside the per-file try, so a listing failure leaves load as an
        // exception instead of becoming an error entry.
        readJsonFiles(root.resolve("registry"), directoryLister).forEach(path -> {
            Path normalizedPath = path.normalize();
            if (normalizedPath.startsWith(mobsRegistry) || normalizedPath.startsWith(internalRegistry)) {
                return;
            }

            try {
                CustomItemDefinition parsedDefinition = JsonParsers.parseItem(path);
                // Geometry is resolved once here from the model under root/models; a model that
                // cannot be analysed is only logged as a warning and the definition still loads,
                // as a full cube.
                CustomItemDefinition definition = parsedDefinition.withGeometry(BlockGeometry.resolve(
                        root, parsedDefinition, warning -> ValreriaItemMod.LOGGER.warn("ItemWeaver: {}", warning)));
                // itemPaths remembers which file supplied each kept id, so a later duplicate can
                // be judged by where both files sit.
                Path previousPath = itemPaths.get(definition.id());
                if (previousPath == null) {
                    items.put(definition.id(), definition);
                    itemPaths.put(definition.id(), path);
                    return;
                }

                // Files arrive sorted by path relative to registry/, which decides which file
                // counts as previous. Example: registry/a.json ("a.json") sorts before
                // registry/items/a.json ("items/a.json"), so the legacy file is replaced by the
                // category file. Two category files with one id give an error and the first is
                // kept. A duplicate from a flat legacy file is dropped with no error.
                boolean previousLegacy = isLegacyRegistryFile(root, previousPath);
                boolean currentLegacy = isLegacyRegistryFile(root, path);
                if (previousLegacy && !currentLegacy) {
                    // A file in a category folder wins over a flat legacy file with the same id.
                    items.put(definition.id(), definition);
                    itemPaths.put(definition.id(), path);
                } else if (!currentLegacy) {
                    errors.add(relative(root, path) + ": duplicate content id: " + definition.id());
                }
            } catch (Exception exception) {
                errors.add(relative(root, path) + ": " + exception.getMessage());
            }
        });

        // Drop rules carry no id here, so every parsed file is kept and none is checked for
        // duplicates.
        readJsonFiles(root.resolve("drops"), directoryLister).forEach(path -> {
            try {
                drops.add(JsonParsers.parseDrop(path));
            } catch (Exception exception) {
                errors.add(relative(root, path) + ": " + exception.getMessage());
            }
        });

        // Mob ids are checked only against other mobs; the first file in path order keeps the id
        // and later ones are reported as duplicates.
        readJsonFiles(root.resolve("registry").resolve("mobs"), directoryLister).forEach(path -> {
            try {
                CustomMobDefinition definition = JsonParsers.parseMob(path, root);
                if (mobs.containsKey(definition.id())) {
                    errors.add(relative(root, path) + ": duplicate content id: " + definition.id());
                } else {
                    mobs.put(definition.id(), definition);
                }
            } catch (Exception exception) {
                errors.add(relative(root, path) + ": " + exception.getMessage());
            }
        });

        // The working collections are copied into unmodifiable maps and immutable lists; applied
        // starts false.
        return new ContentLoadResult(
                Collections.unmodifiableMap(new LinkedHashMap<>(items)),
                Collections.unmodifiableMap(new LinkedHashMap<>(mobs)),
                List.copyOf(drops),
                List.copyOf(errors));
    }

    /**
     * True only for a file directly inside registry/, such as registry/sword.json, and not for
     * registry/items/sword.json.
     */
    private static boolean isLegacyRegistryFile(Path root, Path path) {
        Path registry = root.resolve("registry").normalize();
        Path parent = path.getParent();
        return parent != null && parent.normalize().equals(registry);
    }

    /**
     * Builds the path shown in error messages with forward slashes on every platform, e.g.
     * registry/items/sword.json. Falls back to the bare file name when relativize rejects the pair
     * of paths.
     */
    private static String relative(Path root, Path path) {
        try {
            return root.relativize(path).toString().replace('\\', '/');
        } catch (IllegalArgumentException ignored) {
            return path.getFileName().toString();
        }
    }

    private static List<Path> readJsonFiles(Path folder, DirectoryLister directoryLister) {
        // Recursively collects the .json files below folder, sorted by their path relative to it.
        BasicFileAttributes attributes;
        try {
            // Reading attributes first makes a missing folder a read failure, and lets a plain
            // file at this path count as having no content.
            attributes = Files.readAttributes(folder, BasicFileAttributes.class);
        } catch (IOException exception) {
            throw readFailure(folder, exception);
        }
        if (!attributes.isDirectory()) {
            return List.of();
        }

        // try-with-resources closes the listed stream. Subfolders are read recursively through the
        // same lister, and the .json filter applies to names, so a folder named x.json is
        // descended into rather than returned.
        try (Stream<Path> stream = directoryLister.list(folder)) {
            return stream
                    .flatMap(path -> {
                        try {
                            if (Files.readAttributes(path, BasicFileAttributes.class).isDirectory()) {
                                return readJsonFiles(path, directoryLister).stream();
                            }
                            return Stream.of(path);
                        } catch (IOException attributeError) {
                            throw readFailure(path, attributeError);
                        }
                    })
                    .filter(path -> path.getFileName().toString().endsWith(".json"))
                    .sorted(Comparator.comparing(path -> folder.relativize(path).toString()))
                    .toList();
        } catch (IOException exception) {
            // A listing failure is reported instead of being treated as an empty folder.
            throw readFailure(folder, exception);
        } catch (UncheckedIOException exception) {
            // An IOException wrapped unchecked while the stream is consumed is unwrapped, so both
            // failure routes produce the same IllegalStateException.
            throw readFailure(folder, exception.getCause());
        }
    }

    /**
     * Names the exact folder that failed and keeps the IOException as the cause.
     */
    private static IllegalStateException readFailure(Path folder, IOException cause) {
        return new IllegalStateException("Failed to read custom content folder " + folder, cause);
    }

    /** Lists the entries of a folder; production uses java.nio.file.Files#list(Path). */
    @FunctionalInterface
    interface DirectoryLister {
        /**
         * An IOException thrown here becomes an IllegalStateException in readJsonFiles, which also
         * closes the returned stream.
         */
        Stream<Path> list(Path folder) throws IOException;
    }

    /**
     * createDirectories also creates missing parents and accepts folders that already exist, so
     * this can run on every load. Any failure aborts the load as an IllegalStateException naming
     * the root.
     */
    private static void ensureFolders(Path root) {
        try {
            Files.createDirectories(root.resolve("registry"));
            Files.createDirectories(root.resolve("registry").resolve("items"));
            Files.createDirectories(root.resolve("registry").resolve("weapons_and_tools"));
            Files.createDirectories(root.resolve("registry").resolve("armors"));
            Files.createDirectories(root.resolve("registry").resolve("blocks"));
            Files.createDirectories(root.resolve("registry").resolve("mobs"));
            Files.createDirectories(root.resolve("textures"));
            Files.createDirectories(root.resolve("textures").resolve("items"));
            Files.createDirectories(root.resolve("textures").resolve("weapons_and_tools"));
            Files.createDirectories(root.resolve("textures").resolve("armors"));
            Files.createDirectories(root.resolve("textures").resolve("blocks"));
            Files.createDirectories(root.resolve("textures").resolve("mobs"));
            Files.createDirectories(root.resolve("models"));
            Files.createDirectories(root.resolve("models").resolve("items"));
            Files.createDirectories(root.resolve("models").resolve("weapons_and_tools"));
            Files.createDirectories(root.resolve("models").resolve("armors"));
            Files.createDirectories(root.resolve("models").resolve("blocks"));
            Files.createDirectories(root.resolve("geo"));
            Files.createDirectories(root.resolve("geo").resolve("items"));
            Files.createDirectories(root.resolve("geo").resolve("weapons_and_tools"));
            Files.createDirectories(root.resolve("geo").resolve("armors"));
            Files.createDirectories(root.resolve("geo").resolve("mobs"));
            Files.createDirectories(root.resolve("animations"));
            Files.createDirectories(root.resolve("animations").resolve("items"));
            Files.createDirectories(root.resolve("animations").resolve("weapons_and_tools"));
            Files.createDirectories(root.resolve("animations").resolve("armors"));
            Files.createDirectories(root.resolve("animations").resolve("mobs"));
            Files.createDirectories(root.resolve("drops"));
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to create " + root, exception);
        }
    }
}

// Stand-in for Minecraft's Language: the en_us translations of every assets/*/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

public final class class_2477 {
    private static class_2477 instance;
    private final Map<String, String> translations = new HashMap<>();

    public static synchronized class_2477 method_10517() {
        if (instance == null) instance = new class_2477();
        return instance;
    }

    private class_2477() {
        try {
            // Reads the en_us.json of every namespace on the class path, a later file overwriting
            // earlier keys, whereas the game's built-in language loads only its own en_us file.
            for (URL url : Collections.list(getClass().getClassLoader().getResources("assets"))) {
                URI uri = url.toURI();
                Path root = uri.getScheme().equals("jar") ? jar(uri).getPath("assets") : Path.of(uri);
                try (Stream<Path> namespaces = Files.list(root)) {
                    for (Path lang : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList())
                        JsonParser.parseString(Files.readString(lang)).getAsJsonObject().entrySet()
                                .forEach(e -> translations.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read language files", e);
        }
    }

    private static FileSystem jar(URI uri) throws IOException {
        try { return FileSystems.getFileSystem(uri); } catch (FileSystemNotFoundException e) { return FileSystems.newFileSystem(uri, Map.of()); }
    }

    public String method_48307(String key) { return translations.getOrDefault(key, key); }
    public boolean method_4678(String key) { return translations.containsKey(key); }
}

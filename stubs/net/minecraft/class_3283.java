// Stand-in for Minecraft's ResourcePackManager: the packs found as folders with a pack.mcmeta (id file/<folder>),
// and which of them are enabled, in order.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Stream;

public class class_3283 {
    private final Path folder;
    private final Set<String> available = new TreeSet<>();
    private final List<String> enabled = new ArrayList<>();

    public class_3283(Path folder) { this.folder = folder; }

    public Path folder(String id) { return folder.resolve(id.substring("file/".length())); }

    public void method_14445() {
        available.clear();
        if (Files.isDirectory(folder)) try (Stream<Path> dirs = Files.list(folder)) {
            // Only folders holding a pack.mcmeta count here; Minecraft also lists zip packs and
            // its built-in packs.
            dirs.filter(d -> Files.isRegularFile(d.resolve("pack.mcmeta"))).forEach(d -> available.add("file/" + d.getFileName()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        enabled.retainAll(available);
    }
    public Collection<String> method_29206() { return List.copyOf(available); }
    public boolean method_29207(String id) { return available.contains(id); }
    public Collection<String> method_29210() { return List.copyOf(enabled); }
    public boolean method_49427(String id) {
        if (!available.contains(id) || enabled.contains(id)) return false;
        enabled.add(id);
        return true;
    }
    public boolean method_49428(String id) { return enabled.remove(id); }
    public void method_14447(Collection<String> ids) {
        enabled.clear();
        ids.stream().filter(available::contains).distinct().forEach(enabled::add);
    }
}

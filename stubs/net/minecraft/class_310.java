// Stand-in for Minecraft's MinecraftClient: the client's resource packs (the game folder's resourcepacks) and a
// resource reload that prints each enabled pack with how many files it holds.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class class_310 {
    private static class_310 field_1700;
    private final class_3283 resourcePacks;
    private final Consumer<String> out;

    public class_310(Path gameDir, Consumer<String> out) {
        resourcePacks = new class_3283(gameDir.resolve("resourcepacks"));
        this.out = out;
        field_1700 = this;
    }

    public static class_310 method_1551() { return field_1700; }
    public class_3283 method_1520() { return resourcePacks; }

    public CompletableFuture<Void> method_1521() {
        for (String id : resourcePacks.method_29210()) {
            try (Stream<Path> files = Files.walk(resourcePacks.folder(id))) {
                out.accept("Resource pack " + id + ": " + files.filter(Files::isRegularFile).count() + " files");
            } catch (IOException e) {
                return CompletableFuture.failedFuture(new UncheckedIOException(e));
            }
        }
        return CompletableFuture.completedFuture(null);
    }
}

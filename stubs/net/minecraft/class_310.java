// Stand-in for Minecraft's MinecraftClient: the client's resource packs (the game folder's resourcepacks) and a
// resource reload that prints each enabled pack with how many files it holds (and, with GeckoLib, reloads its models
// and animations from the mods' resources and those packs). Its server always runs in the same process.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.fabricmc.loader.api.FabricLoader;
import software.bernie.geckolib.cache.GeckoLibResources;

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
    public boolean method_1542() { return true; }

    public CompletableFuture<Void> method_1521() {
        for (String id : resourcePacks.method_29210()) {
            try (Stream<Path> files = Files.walk(resourcePacks.folder(id))) {
                out.accept("Resource pack " + id + ": " + files.filter(Files::isRegularFile).count() + " files");
            } catch (IOException e) {
                return CompletableFuture.failedFuture(new UncheckedIOException(e));
            }
        }
        if (FabricLoader.getInstance().isModLoaded("geckolib")) try {
            List<Path> roots = new ArrayList<>();
            for (URL url : Collections.list(class_310.class.getClassLoader().getResources("assets")))
                if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()).getParent());
            resourcePacks.method_29210().forEach(id -> roots.add(resourcePacks.folder(id)));
            GeckoLibResources.reload(roots);
        } catch (Exception e) {
            return CompletableFuture.failedFuture(e);
        }
        return CompletableFuture.completedFuture(null);
    }
}

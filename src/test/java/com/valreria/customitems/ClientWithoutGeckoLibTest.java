/*
 * Checks that joining is refused, with the mod's GeckoLib message, while the loaded content needs
 * GeckoLib, and allowed once that content is removed and reloaded. A server starts in a temporary
 * folder, console lines drive the joins and the reload, and await polls the launcher's growing
 * output for an expected line.
 */
package com.valreria.customitems;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import host.Launcher;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16 on a client without GeckoLib (mods initialize once per JVM, so this has its own class). */
class ClientWithoutGeckoLibTest {
    @TempDir
    Path folder;

    /**
     * Polls every 25 ms for up to 400 rounds, about ten seconds, and then asserts, so a timeout
     * fails with the whole output as its message.
     */
    private static void await(Launcher server, String part) throws Exception {
        for (int i = 0; i < 400 && !server.output().contains(part); i++) Thread.sleep(25);
        assertTrue(server.output().contains(part), server.output());
    }

    @Test
    void joinIsRefusedWhileTheContentNeedsGeckoLib() throws Exception {
        Launcher server = Launcher.start(folder, false);
        server.runLine("join Alex");
        await(server, "Alex lost connection: " + ValreriaItemMod.GECKOLIB_REQUIRED_MESSAGE);
        assertTrue(server.server.method_3760().method_14571().isEmpty());
        assertNull(EntityRendererRegistry.get(ValreriaMobs.allEntityTypes().iterator().next()));

        // Deleting the registry files whose paths contain void_ or golem, and turning example
        // generation off, leaves the reload with no content that needs GeckoLib, so the second
        // join gets through.
        try (Stream<Path> files = Files.walk(folder.resolve("world/ItemWeaver/registry"))) {
            for (Path file : files.filter(f -> f.toString().matches(".*(void_|golem).*\\.json")).toList()) Files.delete(file);
        }
        Files.writeString(folder.resolve("config/valreria_item.properties"), "generateexamples=false\n");
        server.runLine("itemweaver reload");
        server.runLine("join Alex");
        await(server, "Alex joined the game");
        server.stop();
    }
}

/*
 * Runs a server with an in-process client in a temporary folder and checks the content sync end to
 * end. The first join downloads and caches the archive, and later joins reuse the cache until a
 * cached file changes. Joining writes the generated resource pack, and GeckoLib models resolve to
 * the JSON resources or to bundled fallbacks. Another test drives configuration handlers directly
 * through the networking API and checks that each of four refusals disconnects with its own
 * reason. The refusals cover a stale cache request, an acknowledgement sent mid-download, a
 * download that fails its hash check and an acknowledgement of outdated content.
 */
package com.valreria.customitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.valreria.customitems.gecko.ValreriaGeckoItems;
import com.valreria.customitems.gecko.ValreriaGeckoMobs;
import com.valreria.customitems.gecko.ValreriaGeoModel;
import com.valreria.customitems.gecko.ValreriaMobGeoModel;
import host.Launcher;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_7923;
import net.minecraft.class_8610;
import net.minecraft.class_8710;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.base.GeoRenderState;

/** Jobs 16 to 18 with the in-process client, and the refusals the content sync rests on. */
class ClientSyncTest {
    /**
     * A fresh folder for each test holds the world, the client cache and the resource packs, so
     * tests never share a cache.
     */
    @TempDir
    Path folder;
    private Launcher server;

    @AfterEach
    void stop() throws Exception {
        // Guards tests that fail before start() has set the server.
        if (server != null) server.stop();
    }

    private void start() throws Exception {
        server = Launcher.start(folder, true);
    }

    private void write(String relative, String json) throws Exception {
        // Content files go under world/ItemWeaver, which the server reads its custom content from
        // in these tests.
        Path file = folder.resolve("world/ItemWeaver").resolve(relative);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    private static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so text ending in part still counts it: "a,b,"
        // split on "," gives 3 pieces and a count of 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** Lets the server tick until the output holds part n times. */
    private void await(String part, int n) throws Exception {
        // Polls up to 400 times at 25 ms, about ten seconds, then asserts the exact count, so too
        // many occurrences fail as well as too few; the whole output serves as the failure
        // message.
        for (int i = 0; i < 400 && count(server.output(), part) < n; i++) Thread.sleep(25);
        assertEquals(n, count(server.output(), part), server.output());
    }

    private void join(String name, int n) throws Exception {
        server.runLine("join " + name);
        // n counts joins over the whole run, so the second join of the same player waits for 2.
        await(name + " joined the game", n);
    }

    private Path cache() throws Exception {
        try (Stream<Path> caches = Files.list(folder.resolve("ItemWeaver/cache"))) {
            // Returns whichever cache folder is listed first, which is only meaningful while one
            // cache exists.
            return caches.findFirst().orElseThrow();
        }
    }

    private static String path(Object entry) {
        // Gives the registry path of an item, otherwise of an entity type; any other object fails
        // the cast.
        return entry instanceof class_1792 item ? class_7923.field_41178.method_10221(item).method_12832()
            : class_7923.field_41177.method_10221((net.minecraft.class_1299<?>) entry).method_12832();
    }

    private static String slot(String id) {
        // Maps a content id to the slot name it was assigned, which the generated asset file names
        // use.
        return path(CustomContentManager.itemForContentId(id).orElseThrow());
    }

    /** A client that can receive the sync payloads and hands each to the test, configured on the server thread. */
    private class_8610 fakeClient(String name, BiConsumer<class_8610, class_8710> received) {
        // A one-element array lets the lambdas refer to the handler before it is constructed.
        class_8610[] handler = new class_8610[1];
        CompletableFuture<Void> done = new CompletableFuture<>();
        // The handler is built on the server thread and the caller waits on the future, so it is
        // fully configured when returned.
        server.server.execute(() -> {
            handler[0] = new class_8610(server.server, name, p -> ServerConfigurationNetworking.sendPacket(handler[0], p), () -> { });
            // The attached connection accepts only the manifest and chunk payloads and routes each
            // one the server sends into the test's callback.
            ServerConfigurationNetworking.attach(handler[0], new ServerConfigurationNetworking.Connection(Set.of(
                ValreriaManifestPayload.ID.comp_2242(), ValreriaCacheChunkPayload.ID.comp_2242()),
                payload -> received.accept(handler[0], payload)));
            // Fires the configuration event and starts the next task; the stale-hash test reads
            // the manifest as soon as this method returns.
            ServerConfigurationConnectionEvents.CONFIGURE.invoker().onSendConfiguration(handler[0], server.server);
            handler[0].startNextTask();
            done.complete(null);
        });
        done.join();
        return handler[0];
    }

    private String reason(class_8610 handler) throws Exception {
        // Waits about ten seconds at most for the disconnect before reading its reason.
        for (int i = 0; i < 400 && handler.isConnected(); i++) Thread.sleep(25);
        return handler.disconnectReason().getString();
    }

    @Test
    void joinDownloadsThenUsesTheCacheAndDownloadsAChangedCacheAgain() throws Exception {
        start();
        join("Alex", 1);
        // The cache folder is named by the hash, and isCompleteCache is checked against that same
        // name.
        Path cache = cache();
        assertTrue(ValreriaContentArchive.isCompleteCache(cache, cache.getFileName().toString()));
        assertEquals(1, count(server.output(), "Alex -> valreria_item:cache_request"));
        // The test expects the reload to be refused while the player is still online.
        server.runLine("itemweaver reload");
        assertTrue(server.output().contains("refused while players are online"), server.output());
        server.runLine("leave Alex");
        // The player list must be empty before the next join, so join counts stay exact.
        assertEquals(List.of(), server.server.method_3760().method_14571());

        join("Alex", 2);
        // The second join finds a complete cache and sends no new request, so the count stays at
        // 1.
        assertEquals(1, count(server.output(), "Alex -> valreria_item:cache_request"));
        server.runLine("leave Alex");
        Path gem = cache.resolve("registry/items/valreria_gem.json");
        // Overwriting one cached file leaves the cache incomplete, so the third join requests the
        // archive again and the re-extracted file holds the real definition.
        Files.writeString(gem, "{}");
        join("Alex", 3);
        assertEquals(2, count(server.output(), "Alex -> valreria_item:cache_request"));
        assertTrue(Files.readString(gem).contains("valreria_gem"));
    }

    @Test
    void joinWritesTheResourcePackAndReloadsTheClientResources() throws Exception {
        start();
        join("Alex", 1);
        Path assets = folder.resolve("resourcepacks/valreria_item_generated/assets/valreria_item");
        String sword = slot("valreria_sword");
        String block = slot("valreria_block");
        // Covers item models and item definitions under the slot name and block assets. It also
        // covers textures under their source folders, the equipment asset named by the material
        // assigned to the valreria texture, and GeckoLib model, animation and mob texture files.
        for (String file : List.of("models/item/" + sword + ".json", "items/" + sword + ".json",
                "blockstates/" + block + ".json", "models/block/" + block + ".json",
                "textures/item/weapons_and_tools/valreria_sword.png", "textures/block/blocks/valreria_block.png",
                "equipment/" + CustomContentManager.armorTextureAssignments().get("valreria") + ".json",
                "geckolib/models/weapons_and_tools/void_sword.geo.json",
                "geckolib/animations/mobs/valreria_golem.animation.json", "textures/mobs/valreria_golem.png",
                "textures/item/" + slot("valreria_golem") + ".png")) {
            assertTrue(Files.isRegularFile(assets.resolve(file)), file);
        }
        // The log line shows the pack was enabled under its file/ id.
        assertTrue(server.output().contains("Resource pack file/valreria_item_generated: "), server.output());
    }

    @Test
    void geckoLibRenderingTakesTheJsonResourcesOrTheBundledFallbacks() throws Exception {
        // ghost is a GeckoLib item with geo paths for which no files are written, so its rendering
        // must resolve to the fallbacks.
        write("registry/items/ghost.json", "{\"id\":\"ghost\",\"type\":\"item\",\"renderer\":\"geckolib\","
            + "\"geo\":{\"model\":\"items/ghost.geo.json\",\"animation\":\"items/ghost.animation.json\"}}");
        start();
        join("Alex", 1);
        ValreriaGeoModel<ValreriaGeckoItems.GeckoItem> items = new ValreriaGeoModel<>();
        // Each row holds a content id and its expected model, texture and animation paths in the
        // mod namespace; void_helmet shows an armor piece resolving to the shared void_armor model
        // and texture.
        for (String[] expected : List.of(new String[] {"void_sword", "weapons_and_tools/void_sword",
                "textures/item/weapons_and_tools/void_sword.png", "weapons_and_tools/void_sword"},
                new String[] {"void_helmet", "armors/void_armor", "textures/item/armors/void_armor.png", "armors/void_armor"},
                new String[] {"ghost", "fallback", "textures/item/valreria_ingot.png", "empty"})) {
            class_1792 item = CustomContentManager.itemForContentId(expected[0]).orElseThrow();
            GeoRenderState state = new GeoRenderState.Impl();
            state.addGeckolibData(DataTickets.ITEM, item);
            assertEquals("valreria_item:" + expected[1], items.getModelResource(state).toString());
            assertEquals("valreria_item:" + expected[2], items.getTextureResource(state).toString());
            assertEquals("valreria_item:" + expected[3],
                items.getAnimationResource((ValreriaGeckoItems.GeckoItem) item).toString());
        }
        var golem = CustomContentManager.entityTypeForContentId("valreria_golem").orElseThrow();
        assertNotNull(EntityRendererRegistry.get(golem));
        GeoRenderState state = new GeoRenderState.Impl();
        // The mob model is chosen from the entity's slot path passed through SLOT_TICKET and
        // resolves back to the golem's own files.
        state.addGeckolibData(ValreriaGeckoMobs.SLOT_TICKET, path(golem));
        assertEquals("valreria_item:mobs/valreria_golem", new ValreriaMobGeoModel().getModelResource(state).toString());
        assertEquals("valreria_item:textures/mobs/valreria_golem.png",
            new ValreriaMobGeoModel().getTextureResource(state).toString());
    }

    @Test
    void staleHashesEarlyAcksCorruptDownloadsAndChangedContentAreRefused() throws Exception {
        // Seeded random pixels make a large PNG, so the archive needs many chunks, which the final
        // join checks with more than 20.
        BufferedImage noise = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 512; x++) for (int y = 0; y < 512; y++) noise.setRGB(x, y, random.nextInt());
        Files.createDirectories(folder.resolve("world/ItemWeaver/textures/items"));
        ImageIO.write(noise, "png", folder.resolve("world/ItemWeaver/textures/items/noise.png").toFile());
        write("registry/items/noise.json", "{\"id\":\"noise\",\"type\":\"item\",\"texture\":\"items/noise.png\"}");
        start();
        List<class_8710> manifests = new CopyOnWriteArrayList<>();
        class_8610 stale = fakeClient("Bob", (handler, payload) -> manifests.add(payload));
        String hash = ((ValreriaManifestPayload) manifests.get(0)).hash();
        // A request naming a hash other than the manifest's is refused as stale.
        ServerConfigurationNetworking.receive(stale, new ValreriaCacheRequestPayload("0".repeat(64)));
        assertEquals("Invalid or stale custom content cache request.", reason(stale));

        // This client requests the right archive but acknowledges as soon as chunk 0 arrives,
        // before the rest are delivered.
        class_8610 early = fakeClient("Carol", (handler, payload) -> {
            if (payload instanceof ValreriaManifestPayload) ServerConfigurationNetworking.receive(handler, new ValreriaCacheRequestPayload(hash));
            if (payload instanceof ValreriaCacheChunkPayload chunk && chunk.index() == 0)
                ServerConfigurationNetworking.receive(handler, new ValreriaCacheAckPayload(hash, true));
        });
        assertEquals("Custom content sync was acknowledged before the download completed.", reason(early));

        // Here the real mod client receives a hand-built manifest of 5 bytes in one chunk, whose
        // bytes are not the archive the hash names, so the client's own check disconnects.
        class_8610[] corrupt = new class_8610[1];
        server.server.execute(() -> {
            corrupt[0] = new class_8610(server.server, "Dave", p -> ServerConfigurationNetworking.sendPacket(corrupt[0], p), () -> { });
            ClientConfigurationNetworking.connect(corrupt[0]);
            ServerConfigurationNetworking.send(corrupt[0], new ValreriaManifestPayload(hash, 1, 5, false));
            ServerConfigurationNetworking.send(corrupt[0], new ValreriaCacheChunkPayload(hash, 0, 1, new byte[5]));
        });
        // The handler is created on the server thread, so the test waits for it to exist before
        // reading the reason.
        for (int i = 0; i < 400 && corrupt[0] == null; i++) Thread.sleep(25);
        assertEquals("ItemWeaver content download is corrupt.", reason(corrupt[0]));

        // This client holds the manifest of the old content; after a reload changes the content,
        // acknowledging the old hash is refused.
        class_8610 changed = fakeClient("Erin", (handler, payload) -> { });
        write("registry/items/ruby.json", "{\"id\":\"ruby\",\"type\":\"item\"}");
        server.runLine("itemweaver reload");
        ServerConfigurationNetworking.receive(changed, new ValreriaCacheAckPayload(hash, true));
        assertEquals("Custom content sync acknowledged the wrong cache.", reason(changed));

        join("Alex", 1);
        // A real join with the large noise texture needs more than 20 chunk packets.
        assertTrue(count(server.output(), "Alex <- valreria_item:cache_chunk") > 20, server.output());
    }
}

/*
 * Receives the server's content during the configuration phase. A manifest carries a hash and a
 * byte size; from a complete cache the client acknowledges at once, otherwise it requests the
 * archive and collects its chunks. Four instance fields hold the download state shared by both
 * receivers: the manifest handler resets it, and the chunk handler fills it until every index has
 * arrived. Once all chunks are in, the chunk handler checks size and hash, extracts to the cache
 * folder and acknowledges. Acknowledging also loads the cached content and writes and enables the
 * generated resource pack.
 */
package com.valreria.customitems;

import java.io.IOException;
import java.nio.file.Path;

import com.valreria.customitems.gecko.ValreriaGeckoMobs;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3283;

/**
 * Client half: caches the server's content by hash under ItemWeaver/cache/&lt;hash&gt; in the game
 * folder, downloads it when missing or incomplete, and builds the local resource pack from it.
 */
public class ValreriaItemClient implements ClientModInitializer {
    private static final String RESOURCE_PACK = "valreria_item_generated";
    private String pendingHash;
    private int pendingByteSize;
    private byte[][] pendingChunks;
    private int receivedChunks;

    @Override
    public void onInitializeClient() {
        ClientConfigurationNetworking.registerGlobalReceiver(ValreriaManifestPayload.ID, (payload, context) -> {
            // Drops any half-received download so that chunks of an earlier manifest cannot mix
            // into this one.
            pendingChunks = null;
            // The size is bounded here, before it is used to derive the expected chunk count, so a
            // manifest cannot announce more than MAX_ARCHIVE_BYTES.
            if (!ValreriaContentArchive.isValidHash(payload.hash()) || payload.byteSize() <= 0
                || payload.byteSize() > ValreriaContentArchive.MAX_ARCHIVE_BYTES) {
                context.responseSender().disconnect(class_2561.method_43470("Invalid ItemWeaver content manifest."));
                return;
            }
            if (ValreriaContentArchive.isCompleteCache(cacheRoot(payload.hash()), payload.hash())) {
                ValreriaItemMod.LOGGER.info("ItemWeaver: using cached content {}", payload.hash());
                acknowledge(payload.hash(), context.responseSender());
                return;
            }
            pendingHash = payload.hash();
            pendingByteSize = payload.byteSize();
            receivedChunks = 0;
            context.responseSender().sendPacket(new ValreriaCacheRequestPayload(payload.hash()));
        });
        ClientConfigurationNetworking.registerGlobalReceiver(ValreriaCacheChunkPayload.ID, (payload, context) -> {
            // Ceiling division of the manifest size by the chunk limit: if MAX_CHUNK_BYTES were
            // 1000, then 2500 bytes would expect 3 chunks and 3000 bytes exactly 3.
            int expectedChunks = (pendingByteSize + ValreriaCacheChunkPayload.MAX_CHUNK_BYTES - 1)
                / ValreriaCacheChunkPayload.MAX_CHUNK_BYTES;
            // A chunk must name the pending hash, agree with the chunk count derived from the
            // manifest and carry an index inside that count; with no pending manifest, pendingHash
            // is null and the first test rejects every chunk.
            if (!payload.hash().equals(pendingHash) || payload.total() != expectedChunks || payload.index() < 0
                || payload.index() >= payload.total()) {
                context.responseSender().disconnect(class_2561.method_43470("Unexpected ItemWeaver content chunk."));
                return;
            }
            if (pendingChunks == null) pendingChunks = new byte[payload.total()][];
            // Counts only first arrivals, so a repeated index overwrites its data without letting
            // receivedChunks reach the total early.
            if (pendingChunks[payload.index()] == null) receivedChunks++;
            pendingChunks[payload.index()] = payload.data();
            if (receivedChunks < payload.total()) return;
            // Every index has been filled by now, so joinChunks meets no null entry.
            byte[] bytes = joinChunks();
            String hash = pendingHash;
            // The state is cleared before verification, so a failed download leaves nothing for
            // the next manifest to inherit.
            pendingChunks = null;
            pendingHash = null;
            // Both checks must pass: the joined length must equal the manifest size and the
            // content hash must equal the manifest hash, so truncated or altered data never
            // reaches extract.
            if (bytes.length != pendingByteSize || !ValreriaContentArchive.hash(bytes).equals(hash)) {
                context.responseSender().disconnect(class_2561.method_43470("ItemWeaver content download is corrupt."));
                return;
            }
            try {
                ValreriaContentArchive.extract(bytes, cacheRoot(hash));
            } catch (IOException ex) {
                ValreriaItemMod.LOGGER.error("ItemWeaver could not extract content {}", hash, ex);
                context.responseSender().disconnect(class_2561.method_43470("ItemWeaver content could not be cached."));
                return;
            }
            ValreriaItemMod.LOGGER.info("ItemWeaver: downloaded and cached content {}", hash);
            acknowledge(hash, context.responseSender());
        });
        if (ValreriaGeckoBridge.geckoLibLoaded()) {
            ValreriaGeckoMobs.registerRenderers();
        }
    }

    /**
     * Concatenates the chunks in index order, sizing the buffer from their actual lengths; the
     * caller then compares that total against the manifest size.
     */
    private byte[] joinChunks() {
        int size = 0;
        for (byte[] chunk : pendingChunks) size += chunk.length;
        byte[] bytes = new byte[size];
        int offset = 0;
        for (byte[] chunk : pendingChunks) {
            System.arraycopy(chunk, 0, bytes, offset, chunk.length);
            offset += chunk.length;
        }
        return bytes;
    }

    /**
     * The acknowledgement goes out before the cache is applied, and it tells the server whether
     * GeckoLib is loaded on this side.
     */
    private void acknowledge(String hash, PacketSender sender) {
        sender.sendPacket(new ValreriaCacheAckPayload(hash, ValreriaGeckoBridge.geckoLibLoaded()));
        applyCache(cacheRoot(hash));
    }

    /**
     * Loads the cache as it is (no examples) with the server's slot assignments, then the resource pack.
     * A server in this process already runs this content, with its server-only drop rules, so it is not replaced.
     */
    private static void applyCache(Path root) {
        // Any failure while loading or writing the pack is only logged; the acknowledgement has
        // already been sent and the connection is left alone.
        try {
            ContentLoadResult loaded = ContentRepository.load(root, false);
            class_310 client = class_310.method_1551();
            if (!client.method_1542()) CustomContentManager.applySynced(root, loaded);
            Path pack = FabricLoader.getInstance().getGameDir().resolve("resourcepacks").resolve(RESOURCE_PACK);
            // A false return from write ends here, so the pack list and the client resources are
            // not touched.
            if (!ResourcePackGenerator.write(root, pack, loaded.items(), loaded.mobs())) return;
            class_3283 packs = client.method_1520();
            packs.method_14445();
            // The pack id is the folder name under resourcepacks with the file/ prefix, matching
            // the path written above.
            packs.method_49427("file/" + RESOURCE_PACK);
            client.method_1521();
        } catch (Exception ex) {
            ValreriaItemMod.LOGGER.error("ItemWeaver could not apply cached content {}", root, ex);
        }
    }

    /**
     * Each content hash gets its own folder, so different content never overwrites another cache,
     * and a new hash always starts from an empty folder.
     */
    private static Path cacheRoot(String hash) {
        return FabricLoader.getInstance().getGameDir().resolve("ItemWeaver").resolve("cache").resolve(hash);
    }
}

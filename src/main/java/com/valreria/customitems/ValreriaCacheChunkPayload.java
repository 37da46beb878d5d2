package com.valreria.customitems;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** One piece of the cache: the hash, the piece's index, the total number of pieces and the data. */
public record ValreriaCacheChunkPayload(String hash, int index, int total, byte[] data) implements class_8710 {
    /**
     * The byte-array limit of CODEC below, and the chunk size of ValreriaContentArchive.
     */
    public static final int MAX_CHUNK_BYTES = 24576;
    public static final class_8710.class_9154<ValreriaCacheChunkPayload> ID =
            new class_8710.class_9154<>(ValreriaConstants.id("cache_chunk"));
    /**
     * Wire order is hash, index, total, data. The hash uses the same length limit of 64 as the
     * request and ack payloads.
     */
    public static final class_9139<class_2540, ValreriaCacheChunkPayload> CODEC = class_9139.method_56905(
            class_9135.method_56364(ValreriaContentArchive.SHA256_HEX_LENGTH),
            ValreriaCacheChunkPayload::hash,
            class_9135.field_48550,
            ValreriaCacheChunkPayload::index,
            class_9135.field_48550,
            ValreriaCacheChunkPayload::total,
            class_9135.method_56895(MAX_CHUNK_BYTES),
            ValreriaCacheChunkPayload::data,
            ValreriaCacheChunkPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

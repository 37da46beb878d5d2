/*
 * Defines a network payload carrying only a cache hash, together with its cache_request type id
 * and its codec.
 */
package com.valreria.customitems;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Request for the cache with the given hash. */
public record ValreriaCacheRequestPayload(String hash) implements class_8710 {
    public static final class_8710.class_9154<ValreriaCacheRequestPayload> ID =
            new class_8710.class_9154<>(ValreriaConstants.id("cache_request"));
    /**
     * The hash uses the same class_9135.method_56364(SHA256_HEX_LENGTH) codec as the
     * acknowledgement payload, and the decoded hash goes straight into the constructor.
     */
    public static final class_9139<class_2540, ValreriaCacheRequestPayload> CODEC = class_9139.method_56434(
            class_9135.method_56364(ValreriaContentArchive.SHA256_HEX_LENGTH),
            ValreriaCacheRequestPayload::hash,
            ValreriaCacheRequestPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

/*
 * Defines a network payload carrying a cache hash and a flag for whether GeckoLib is present,
 * together with its type id and codec.
 */
package com.valreria.customitems;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Cache acknowledgement: the hash and whether GeckoLib is present. */
public record ValreriaCacheAckPayload(String hash, boolean geckoLibPresent) implements class_8710 {
    public static final class_8710.class_9154<ValreriaCacheAckPayload> ID =
            new class_8710.class_9154<>(ValreriaConstants.id("cache_ack"));
    /**
     * Wire order follows the codec arguments: the hash, encoded with class_9135.method_56364 given
     * SHA256_HEX_LENGTH, then the flag; the decoded values go straight into the constructor.
     */
    public static final class_9139<class_2540, ValreriaCacheAckPayload> CODEC = class_9139.method_56435(
            class_9135.method_56364(ValreriaContentArchive.SHA256_HEX_LENGTH),
            ValreriaCacheAckPayload::hash,
            class_9135.field_48547,
            ValreriaCacheAckPayload::geckoLibPresent,
            ValreriaCacheAckPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

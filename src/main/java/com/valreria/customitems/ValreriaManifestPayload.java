/*
 * Carries a content manifest summary as a payload identified by ID and serialized by CODEC: a
 * hash, an entry count, a byte size and whether GeckoLib is needed.
 */
package com.valreria.customitems;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ValreriaManifestPayload(String hash, int count, int byteSize, boolean requiresGeckoLib) implements class_8710 {
	public static final class_8710.class_9154<ValreriaManifestPayload> ID = new class_8710.class_9154<>(ValreriaConstants.id("manifest"));
	/**
	 * Writes and reads the four fields in this order, rebuilding through the canonical
	 * constructor; the hash string is capped at SHA256_HEX_LENGTH characters.
	 */
	public static final class_9139<class_2540, ValreriaManifestPayload> CODEC = class_9139.method_56905(
		class_9135.method_56364(ValreriaContentArchive.SHA256_HEX_LENGTH),
		ValreriaManifestPayload::hash,
		class_9135.field_48550,
		ValreriaManifestPayload::count,
		class_9135.field_48550,
		ValreriaManifestPayload::byteSize,
		class_9135.field_48547,
		ValreriaManifestPayload::requiresGeckoLib,
		ValreriaManifestPayload::new
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}

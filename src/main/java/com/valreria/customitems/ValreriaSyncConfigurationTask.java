/*
 * A configuration-phase task that sends the client a manifest of the content archive, identified
 * by KEY.
 */
package com.valreria.customitems;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.class_2596;
import net.minecraft.class_8605;

public record ValreriaSyncConfigurationTask(ValreriaContentArchive archive) implements class_8605 {
    public static final class_8605.class_8606 KEY = new class_8605.class_8606("valreria_item:sync_content");

    @Override
    public void method_52376(Consumer<class_2596<?>> sender) {
        // The manifest holds only the archive's hash, entry count, byte size and GeckoLib flag,
        // not the archive bytes.
        sender.accept(ServerConfigurationNetworking.createS2CPacket(new ValreriaManifestPayload(
                archive.hash(), archive.count(), archive.byteSize(), archive.requiresGeckoLib())));
    }

    @Override
    public class_8605.class_8606 method_52375() { return KEY; }
}

// Stand-in for Fabric API's ServerWorldEvents (UNLOAD only).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric's LOAD event, fired when a world loads, is absent here.
 */
public final class ServerWorldEvents {
    public static final Event<Unload> UNLOAD = EventFactory.createArrayBacked(Unload.class,
        listeners -> (server, world) -> { for (Unload l : listeners) l.onWorldUnload(server, world); });

    private ServerWorldEvents() {
    }

    @FunctionalInterface
    public interface Unload {
        void onWorldUnload(MinecraftServer server, class_3218 world);
    }
}

// Stand-in for Fabric API's ServerTickEvents (END_WORLD_TICK only).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3218;

/**
 * Fabric's START_SERVER_TICK, END_SERVER_TICK and START_WORLD_TICK events are absent here.
 */
public final class ServerTickEvents {
    public static final Event<EndWorldTick> END_WORLD_TICK = EventFactory.createArrayBacked(EndWorldTick.class,
        listeners -> world -> { for (EndWorldTick l : listeners) l.onEndTick(world); });

    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface EndWorldTick {
        void onEndTick(class_3218 world);
    }
}

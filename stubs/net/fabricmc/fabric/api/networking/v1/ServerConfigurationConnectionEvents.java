// Stand-in for Fabric API's ServerConfigurationConnectionEvents (CONFIGURE and DISCONNECT).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_8610;
import net.minecraft.server.MinecraftServer;

public final class ServerConfigurationConnectionEvents {
    /**
     * Fabric API also has BEFORE_CONFIGURE, which this stub leaves out.
     */
    public static final Event<Configure> CONFIGURE = EventFactory.createArrayBacked(Configure.class,
        listeners -> (handler, server) -> { for (Configure l : listeners) l.onSendConfiguration(handler, server); });
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
        listeners -> (handler, server) -> { for (Disconnect l : listeners) l.onConfigureDisconnect(handler, server); });

    private ServerConfigurationConnectionEvents() {
    }

    @FunctionalInterface
    public interface Configure {
        void onSendConfiguration(class_8610 handler, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onConfigureDisconnect(class_8610 handler, MinecraftServer server);
    }
}

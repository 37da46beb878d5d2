// Host stand-in: the console lines of the in-process client (HOST.md), join NAME and leave NAME. A join opens a
// configuration connection to the client's receivers, fires CONFIGURE and starts its tasks; the server thread keeps
// ticking meanwhile. When every task is complete NAME enters the world; a disconnect, seen at the end of a tick, fires
// DISCONNECT. leave NAME disconnects NAME and takes it out of the world.
package host;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8610;
import net.minecraft.server.MinecraftServer;

final class ClientLines {
    /** Each connection by name, configuring or in the world. */
    private static final Map<String, class_8610> CONNECTIONS = new ConcurrentHashMap<>();

    private ClientLines() {}

    static void register(Map<String, Consumer<String[]>> lines) {
        lines.put("join", w -> named(w, ClientLines::join));
        lines.put("leave", w -> named(w, ClientLines::leave));
        ServerTickEvents.END_WORLD_TICK.register(world -> List.copyOf(CONNECTIONS.values()).forEach(handler -> {
            if (!handler.isConnected()) disconnected(handler);
        }));
    }

    private static void named(String[] words, java.util.function.BiConsumer<MinecraftServer, String> line) {
        MinecraftServer server = Launcher.current().server;
        CONNECTIONS.values().removeIf(handler -> handler.server() != server);
        if (words.length < 2) server.print("Usage: " + words[0] + " NAME");
        else line.accept(server, words[1]);
    }

    private static void join(MinecraftServer server, String name) {
        if (CONNECTIONS.containsKey(name)) {
            server.print(name + " is already connected");
            return;
        }
        class_8610[] handler = new class_8610[1];
        handler[0] = new class_8610(server, name, packet -> ServerConfigurationNetworking.sendPacket(handler[0], packet), () -> {
            ServerConfigurationNetworking.detach(handler[0]);
            class_3222 player = GameLines.addPlayer(server, name);
            server.print(name + " joined the game at " + player.method_19538() + " in survival");
        });
        CONNECTIONS.put(name, handler[0]);
        ClientConfigurationNetworking.connect(handler[0]);
        ServerConfigurationConnectionEvents.CONFIGURE.invoker().onSendConfiguration(handler[0], server);
        handler[0].startNextTask();
    }

    private static void leave(MinecraftServer server, String name) {
        class_8610 handler = CONNECTIONS.get(name);
        if (handler == null) {
            server.print(name + " is not connected");
            return;
        }
        handler.method_52396(class_2561.method_43470("Disconnected"));
        disconnected(handler);
    }

    private static void disconnected(class_8610 handler) {
        if (!CONNECTIONS.remove(handler.name(), handler)) return;
        ServerConfigurationNetworking.detach(handler);
        ServerConfigurationConnectionEvents.DISCONNECT.invoker().onConfigureDisconnect(handler, handler.server());
        class_3222 player = handler.server().method_3760().method_14566(handler.name());
        if (player != null && handler.server().method_3760().method_14571().remove(player))
            handler.server().print(handler.name() + " left the game");
    }
}

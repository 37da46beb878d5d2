// Stand-in for Fabric API's ServerConfigurationNetworking. Each configuring connection has a client end (Connection,
// attached by the host): the payload ids it can receive and how payloads reach it. Payloads go through their codecs,
// and each is printed (NAME <- id to the client, NAME -> id from it).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_2596;
import net.minecraft.class_2658;
import net.minecraft.class_2960;
import net.minecraft.class_8610;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerConfigurationNetworking {
    private static final Map<class_2960, ConfigurationPacketHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<class_8610, Connection> CONNECTIONS = new ConcurrentHashMap<>();

    private ServerConfigurationNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, ConfigurationPacketHandler<T> handler) {
        if (!PayloadTypeRegistry.configurationC2S().isRegistered(id.comp_2242())) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + id.comp_2242() + "\"");
        }
        return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    public static boolean canSend(class_8610 handler, class_8710.class_9154<?> id) {
        Connection connection = CONNECTIONS.get(handler);
        return connection != null && connection.receivable().contains(id.comp_2242());
    }

    public static class_2596<?> createS2CPacket(class_8710 payload) {
        return new class_2658(payload);
    }

    public static void send(class_8610 handler, class_8710 payload) {
        sendPacket(handler, createS2CPacket(payload));
    }

    /** Host only: what the client at the other end of a configuring connection can receive, and how it gets it. */
    public record Connection(Set<class_2960> receivable, Consumer<class_8710> delivery) {
    }

    /** Host only: the client end of handler; a handler with none can be sent nothing. */
    public static void attach(class_8610 handler, Connection connection) {
        CONNECTIONS.put(handler, connection);
    }

    public static void detach(class_8610 handler) {
        CONNECTIONS.remove(handler);
    }

    /** Host only: the handler's packet sender; a custom payload packet reaches the client through the codec. */
    public static void sendPacket(class_8610 handler, class_2596<?> packet) {
        if (!(packet instanceof class_2658 custom)) throw new IllegalArgumentException("Not a custom payload packet: " + packet);
        Connection connection = CONNECTIONS.get(handler);
        if (connection == null || !handler.isConnected()) return;
        handler.server().print(handler.name() + " <- " + custom.comp_1646().method_56479().comp_2242());
        connection.delivery().accept(PayloadTypeRegistry.configurationS2C().transfer(custom.comp_1646()));
    }

    /** Host only: a payload the client sent on handler's connection; it reaches its global receiver through the codec. */
    @SuppressWarnings("unchecked")
    public static void receive(class_8610 handler, class_8710 payload) {
        if (!handler.isConnected()) return;
        class_8710 read = PayloadTypeRegistry.configurationC2S().transfer(payload);
        handler.server().print(handler.name() + " -> " + read.method_56479().comp_2242());
        var receiver = (ConfigurationPacketHandler<class_8710>) RECEIVERS.get(read.method_56479().comp_2242());
        if (receiver != null) receiver.receive(read, new Context(handler.server(), handler));
    }

    @FunctionalInterface
    public interface ConfigurationPacketHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, class_8610 networkHandler) {
    }
}

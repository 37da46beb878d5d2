// Stand-in for Fabric API's ClientConfigurationNetworking for the one in-process client.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8610;
import net.minecraft.class_8710;

public final class ClientConfigurationNetworking {
    private static final Map<class_2960, ConfigurationPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientConfigurationNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, ConfigurationPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.configurationS2C().isRegistered(id.comp_2242())) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + id.comp_2242() + "\"");
        }
        return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    /**
     * Host only: makes this client the far end of handler's configuration: the server sees the ids it has
     * receivers for, and the client's replies and disconnects go back on handler.
     */
    @SuppressWarnings("unchecked")
    public static void connect(class_8610 handler) {
        PacketSender sender = new PacketSender() {
            @Override
            public void sendPacket(class_8710 payload) {
                ServerConfigurationNetworking.receive(handler, payload);
            }

            @Override
            public void disconnect(class_2561 reason) {
                handler.method_52396(reason);
            }
        };
        // connect is not in Fabric API. The receiver ids are copied when it runs, so the server
        // does not see a receiver registered after that for this connection.
        ServerConfigurationNetworking.attach(handler, new ServerConfigurationNetworking.Connection(Set.copyOf(RECEIVERS.keySet()), payload -> {
            var receiver = (ConfigurationPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
            if (receiver != null) receiver.receive(payload, new Context(class_310.method_1551(), sender));
        }));
    }

    @FunctionalInterface
    public interface ConfigurationPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client, PacketSender responseSender) {
    }
}

// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each custom payload id, per phase and direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_2540> {
    private static final PayloadTypeRegistry<class_2540> CONFIGURATION_S2C = new PayloadTypeRegistry<>(class_2540::new);
    private static final PayloadTypeRegistry<class_2540> CONFIGURATION_C2S = new PayloadTypeRegistry<>(class_2540::new);
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();
    private final Supplier<B> buffers;

    private PayloadTypeRegistry(Supplier<B> buffers) {
        this.buffers = buffers;
    }

    /**
     * Fabric API also has playS2C and playC2S registries; this stub has only the two configuration
     * ones.
     */
    public static PayloadTypeRegistry<class_2540> configurationS2C() {
        return CONFIGURATION_S2C;
    }

    public static PayloadTypeRegistry<class_2540> configurationC2S() {
        return CONFIGURATION_C2S;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + id.comp_2242() + " is already registered!");
        }
    }

    public boolean isRegistered(class_2960 id) {
        return codecs.containsKey(id);
    }

    /** The payload as the other side reads it: written with its codec, read back from those bytes. */
    @SuppressWarnings("unchecked")
    public class_8710 transfer(class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        var codec = (class_9139<? super B, class_8710>) codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Payload " + id + " is not registered for this direction");
        B buf = buffers.get();
        codec.encode(buf, payload);
        class_8710 read = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " was larger than expected, found " + buf.readableBytes() + " bytes extra");
        }
        return read;
    }
}

// Stand-in for Minecraft's ComponentMap: typed data components, with a builder.
package net.minecraft;

import java.util.*;

public interface class_9323 extends Iterable<class_9336<?>> {
    class_9323 field_50234 = new class_9324().method_57838();

    <T> T method_58694(class_9331<? extends T> type);
    Set<class_9331<?>> method_57831();

    default int method_57835() { return method_57831().size(); }
    default boolean method_57837() { return method_57835() == 0; }
    @SuppressWarnings({"unchecked", "rawtypes"})
    default Iterator<class_9336<?>> iterator() {
        return method_57831().stream().<class_9336<?>>map(t -> new class_9336(t, method_58694(t))).iterator();
    }

    static class_9324 method_57827() { return new class_9324(); }

    final class class_9324 {
        private final Map<class_9331<?>, Object> values = new LinkedHashMap<>();

        public <T> class_9324 method_57840(class_9331<T> type, T value) {
            if (value == null) values.remove(type); else values.put(type, value);
            return this;
        }
        public class_9324 method_57839(class_9323 components) {
            components.forEach(c -> values.put(c.comp_2443(), c.comp_2444()));
            return this;
        }
        public class_9323 method_57838() {
            Map<class_9331<?>, Object> map = Collections.unmodifiableMap(new LinkedHashMap<>(values));
            return new class_9323() {
                @SuppressWarnings("unchecked")
                @Override public <T> T method_58694(class_9331<? extends T> type) { return (T) map.get(type); }
                @Override public Set<class_9331<?>> method_57831() { return map.keySet(); }
                @Override public String toString() { return map.toString(); }
            };
        }
    }
}

// Stand-in for Minecraft's Registry: ids to entries and back, in registration order.
package net.minecraft;

import java.util.*;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) { this.key = key; }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.method_29177());
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        return entry;
    }
    public static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) { return method_10230(registry, key.method_29177(), entry); }

    public class_2960 method_10221(T entry) { return ids.get(entry); }
    public class_6880<T> method_47983(T entry) { return new class_6880<>(entry, ids.containsKey(entry) ? class_5321.method_29179(key, ids.get(entry)) : null); }
    /** The entries of a tag; the stand-in loads no tag files, so a tag is known by its key alone. */
    public class_6885<T> method_46735(class_6862<T> tag) { return new class_6885<>(tag, java.util.List.of()); }
    public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(byId.get(id)); }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
}

// Stand-in for Minecraft's RegistryEntryList: listed entries, or a tag.
package net.minecraft;

import java.util.List;

public final class class_6885<T> {
    private final class_6862<T> tag;
    private final List<class_6880<T>> entries;

    class_6885(class_6862<T> tag, List<class_6880<T>> entries) {
        this.tag = tag;
        this.entries = entries;
    }

    @SafeVarargs
    public static <T> class_6885<T> method_40246(class_6880<T>... entries) { return new class_6885<>(null, List.of(entries)); }
    @Override public String toString() { return tag != null ? tag.toString() : entries.toString(); }
}

// Stand-in for Minecraft's AttributeModifierSlot: the equipment slot(s) a modifier applies in.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/**
 * Minecraft's slot type is a fixed enum that also has group slots, while this stub makes one
 * instance per equipment slot when first asked.
 */
public final class class_9274 {
    private static final Map<class_1304, class_9274> BY_SLOT = new EnumMap<>(class_1304.class);
    public static final class_9274 field_49216 = new class_9274("any"), field_49217 = method_59524(class_1304.field_6173);
    private final String name;

    private class_9274(String name) { this.name = name; }

    public static class_9274 method_59524(class_1304 slot) { return BY_SLOT.computeIfAbsent(slot, s -> new class_9274(s.method_5923())); }
    @Override public String toString() { return name; }
}

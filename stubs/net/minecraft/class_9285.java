// Stand-in for Minecraft's AttributeModifiersComponent: attribute modifiers per equipment slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public record class_9285(List<class_9287> comp_2393) {
    public static class_9286 method_57480() { return new class_9286(); }
    @Override public String toString() { return comp_2393.toString(); }

    public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396, class_9274 comp_2397) {
        @Override public String toString() { return comp_2395 + " " + comp_2396.value() + " (" + comp_2397 + ")"; }
    }

    public static final class class_9286 {
        private final List<class_9287> entries = new ArrayList<>();

        public class_9286 method_57487(class_6880<class_1320> attribute, class_1322 modifier, class_9274 slot) {
            entries.add(new class_9287(attribute, modifier, slot));
            return this;
        }
        public class_9285 method_57486() { return new class_9285(List.copyOf(entries)); }
    }
}

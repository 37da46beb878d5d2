// Stand-in for Minecraft's DefaultAttributeContainer: the base value of each attribute an entity type has.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_5132 {
    final Map<class_6880<class_1320>, Double> bases;

    private class_5132(Map<class_6880<class_1320>, Double> bases) { this.bases = Map.copyOf(bases); }

    public static class_5133 method_26861() { return new class_5133(); }

    public static final class class_5133 {
        private final Map<class_6880<class_1320>, Double> bases = new LinkedHashMap<>();

        public class_5133 method_26867(class_6880<class_1320> attribute) { return method_26868(attribute, attribute.comp_349().method_26829()); }
        public class_5133 method_26868(class_6880<class_1320> attribute, double base) { bases.put(attribute, base); return this; }
        public class_5132 method_26866() { return new class_5132(bases); }
    }
}

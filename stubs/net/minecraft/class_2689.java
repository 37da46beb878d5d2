// Stand-in for Minecraft's StateManager: every combination of a block's property values, one state each.
package net.minecraft;

import java.util.*;

public final class class_2689 {
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new LinkedHashMap<>();

    class_2680 with(Map<class_2769<?>, Comparable<?>> values) { return states.get(values); }
    public List<class_2680> method_11662() { return List.copyOf(states.values()); }

    public static final class class_2690 {
        private final class_2248 owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(class_2248 owner) { this.owner = owner; }
        /**
         * Adds properties without checking them, unlike the game, which rejects a duplicate
         * property name or a property with fewer than two values.
         */
        public class_2690 method_11667(class_2769<?>... props) { properties.addAll(List.of(props)); return this; }

        public class_2689 method_11668() {
            class_2689 manager = new class_2689();
            List<Map<class_2769<?>, Comparable<?>>> combos = List.of(Map.of());
            for (class_2769<?> prop : properties) {
                List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<class_2769<?>, Comparable<?>> combo : combos)
                    for (Comparable<?> value : prop.method_11898()) {
                        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>(combo);
                        values.put(prop, value);
                        next.add(values);
                    }
                combos = next;
            }
            combos.forEach(values -> manager.states.put(values, new class_2680(owner, manager, values)));
            return manager;
        }
    }
}

// Stand-in for Minecraft's DefaultAttributeRegistry: default attributes per living entity type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5135 {
    /** Filled by the game for its types and by Fabric's FabricDefaultAttributeRegistry for mod types. */
    public static final Map<class_1299<? extends class_1309>, class_5132> field_23730 = new HashMap<>(Map.of(
            class_1299.field_6097, class_1309.method_26827().method_26868(class_5134.field_23721, 1.0).method_26868(class_5134.field_23719, 0.1).method_26866()));

    public static class_5132 method_26873(class_1299<? extends class_1309> type) {
        class_5132 container = field_23730.get(type);
        if (container == null) throw new IllegalStateException("Can't find attributes for entity " + type);
        return container;
    }
}

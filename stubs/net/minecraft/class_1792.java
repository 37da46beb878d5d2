// Stand-in for Minecraft's Item: its components come from its settings; tooltip and use hooks do nothing by default.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class class_1792 implements class_1935 {
    public static final Map<class_2248, class_1792> field_8003 = new HashMap<>();
    public static final class_2960 field_8006 = class_2960.method_60655("minecraft", "base_attack_damage");
    public static final class_2960 field_8001 = class_2960.method_60655("minecraft", "base_attack_speed");
    /** The item's components; not final so a mod can lay a reloadable map over them. */
    public class_9323 field_49557;

    public class_1792(class_1793 settings) { field_49557 = settings.components(); }

    public class_9323 method_57347() { return field_49557; }
    @Override public class_1792 method_8389() { return this; }
    public class_2561 method_63680() { return field_49557.method_58694(class_9334.field_50239); }
    public class_2561 method_7864(class_1799 stack) { return method_63680(); }
    public void method_67187(class_1799 stack, class_9635 context, class_10712 displayComponent, Consumer<class_2561> tooltip, class_1836 type) {}
    public class_1269 method_7884(class_1838 context) { return class_1269.field_5811; }
    @Override public String toString() { class_2960 id = class_7923.field_41178.method_10221(this); return id == null ? super.toString() : id.toString(); }

    public static class class_1793 {
        /**
         * Starts with only these two components, fewer defaults than Minecraft gives an item.
         */
        private final class_9323.class_9324 components = class_9323.method_57827().method_57840(class_9334.field_50071, 64)
                .method_57840(class_9334.field_50073, class_1814.field_8906);
        private class_5321<class_1792> key;

        public class_1793 method_63686(class_5321<class_1792> key) { this.key = key; return this; }
        public class_1793 method_7889(int maxCount) { components.method_57840(class_9334.field_50071, maxCount); return this; }
        public class_1793 method_7895(int maxDamage) {
            components.method_57840(class_9334.field_50072, maxDamage).method_57840(class_9334.field_49629, 0).method_57840(class_9334.field_50071, 1);
            return this;
        }

        class_9323 components() {
            if (key == null) throw new NullPointerException("Item id not set");
            class_2960 id = key.method_29177();
            // Sets no item model component, unlike Minecraft, which derives one from the id.
            components.method_57840(class_9334.field_50239, class_2561.method_43471("item." + id.method_12836() + "." + id.method_12832().replace('/', '.')));
            return components.method_57838();
        }
    }

    /** Stand-in for Item.TooltipContext. */
    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {};
    }
}

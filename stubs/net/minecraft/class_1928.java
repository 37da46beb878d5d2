// Stand-in for Minecraft's GameRules (boolean rules only).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Only doMobSpawning is defined here; the game defines many more rules.
 */
public final class class_1928 {
    public static final class_4313 field_19390 = new class_4313("doMobSpawning", true);
    private final Map<class_4313, Boolean> values = new HashMap<>();

    public boolean method_8355(class_4313 rule) { return values.getOrDefault(rule, rule.fallback); }
    public void set(class_4313 rule, boolean value) { values.put(rule, value); }

    public static final class class_4313 {
        private final String name;
        private final boolean fallback;

        class_4313(String name, boolean fallback) {
            this.name = name;
            this.fallback = fallback;
        }
    }
}

// Stand-in for Minecraft's EntityAttributes.
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = of("max_health", 20.0), field_23717 = of("follow_range", 32.0),
            field_23718 = of("knockback_resistance", 0.0), field_23719 = of("movement_speed", 0.7),
            field_23721 = of("attack_damage", 2.0), field_23723 = of("attack_speed", 4.0),
            field_23724 = of("armor", 0.0), field_23725 = of("armor_toughness", 0.0);

    private static class_6880<class_1320> of(String name, double fallback) {
        // These entries carry no registry key, so their key lookup is empty, unlike Minecraft's
        // registered attributes.
        return new class_6880<>(new class_1320(fallback), null) {
            @Override public String toString() { return "minecraft:" + name; }
        };
    }
}

// Stand-in for Minecraft's LivingEntity: attributes from the default attribute registry, health and death.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private final Map<class_6880<class_1320>, class_1324> attributes = new LinkedHashMap<>();
    private float health;
    public int field_6213;
    public boolean field_6252;
    protected boolean field_6272;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5135.method_26873(type).bases.forEach((attribute, base) -> attributes.put(attribute, new class_1324(base)));
        health = method_6063();
    }

    public static class_5132.class_5133 method_26827() {
        // Adds only these five attributes, fewer than Minecraft gives a living entity.
        return class_5132.method_26861().method_26867(class_5134.field_23716).method_26867(class_5134.field_23718).method_26867(class_5134.field_23719)
                .method_26867(class_5134.field_23724).method_26867(class_5134.field_23725);
    }

    public class_1324 method_5996(class_6880<class_1320> attribute) { return attributes.get(attribute); }
    public double method_45325(class_6880<class_1320> attribute) {
        class_1324 instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.method_6194();
    }
    public float method_6032() { return health; }
    public void method_6033(float health) { this.health = Math.clamp(health, 0.0F, method_6063()); }
    public float method_6063() { return (float) method_45325(class_5134.field_23716); }
    @Override public boolean method_5805() { return !method_31481() && health > 0.0F; }
    /**
     * Only marks the entity dead, while Minecraft also drops loot and experience.
     */
    public void method_6078(class_1282 source) { field_6272 = true; }
    /**
     * Ignores sleeping and scale, which Minecraft applies here.
     */
    @Override public final class_4048 method_18377(class_4050 pose) { return method_55694(pose); }
    protected class_4048 method_55694(class_4050 pose) { return method_5864().method_18386(); }
}

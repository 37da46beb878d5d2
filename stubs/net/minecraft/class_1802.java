// Stand-in for Minecraft's Items (the vanilla items the stand-in and the mod name).
package net.minecraft;

/**
 * Only these six vanilla items exist here, so other vanilla item ids find nothing in the item
 * registry, unlike the game, which registers them all.
 */
public final class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1792(settings("air")));
    private static final class_1792 STONE = register("stone", new class_1747(class_2246.field_10340, settings("stone")));
    private static final class_1792 BEDROCK = register("bedrock", new class_1747(class_2246.field_9987, settings("bedrock")));
    private static final class_1792 BARRIER = register("barrier", new class_1747(class_2246.field_10499, settings("barrier")));
    public static final class_1792 field_8600 = register("stick", new class_1792(settings("stick")));
    public static final class_1792 field_27063 = register("amethyst_shard", new class_1792(settings("amethyst_shard")));

    private static class_1792.class_1793 settings(String id) {
        return new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("minecraft", id)));
    }
    private static class_1792 register(String id, class_1792 item) { return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", id), item); }
}

// Stand-in for Minecraft's Blocks (the vanilla blocks the stand-in world and the mod name).
package net.minecraft;

/**
 * Only air, stone, bedrock and barrier are registered here, unlike the game, which registers every
 * vanilla block.
 */
public final class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(settings("air")) {
        @Override protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return class_259.method_1073(); }
    });
    public static final class_2248 field_10340 = register("stone", new class_2248(settings("stone").method_9629(1.5F, 6.0F)));
    public static final class_2248 field_9987 = register("bedrock", new class_2248(settings("bedrock").method_9629(-1.0F, 3600000.0F)));
    public static final class_2248 field_10499 = register("barrier", new class_2248(settings("barrier").method_9629(-1.0F, 3600000.8F)));

    private static class_4970.class_2251 settings(String id) {
        return class_4970.class_2251.method_9637().method_63500(class_5321.method_29179(class_7924.field_41254, class_2960.method_60655("minecraft", id)));
    }
    private static class_2248 register(String id, class_2248 block) { return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", id), block); }
}

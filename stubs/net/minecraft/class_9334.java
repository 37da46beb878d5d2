// Stand-in for Minecraft's DataComponentTypes (the components the stand-in items carry).
package net.minecraft;

/**
 * Unlike Minecraft's, these types hold only an id, with no codec, and are never registered.
 */
public final class class_9334 {
    public static final class_9331<Integer> field_50071 = new class_9331<>("minecraft:max_stack_size");
    public static final class_9331<Integer> field_50072 = new class_9331<>("minecraft:max_damage");
    public static final class_9331<Integer> field_49629 = new class_9331<>("minecraft:damage");
    public static final class_9331<class_2561> field_50239 = new class_9331<>("minecraft:item_name");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
    public static final class_9331<class_1814> field_50073 = new class_9331<>("minecraft:rarity");
    public static final class_9331<class_9285> field_49636 = new class_9331<>("minecraft:attribute_modifiers");
    public static final class_9331<class_9424> field_50077 = new class_9331<>("minecraft:tool");
    public static final class_9331<class_10192> field_54196 = new class_9331<>("minecraft:equippable");
    public static final class_9331<class_9890> field_53696 = new class_9331<>("minecraft:repairable");
}

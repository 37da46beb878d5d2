// Stand-in for Minecraft's Bootstrap: registers the vanilla blocks, items and entity types in order.
package net.minecraft;

public final class class_2966 {
    public static void method_12851() {
        java.util.Objects.requireNonNull(class_2246.field_10124);
        java.util.Objects.requireNonNull(class_1802.field_8162);
        java.util.Objects.requireNonNull(class_1299.field_6052);
    }
}

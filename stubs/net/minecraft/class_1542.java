// Stand-in for Minecraft's ItemEntity: a dropped item stack.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) { super(type, world); }

    /**
     * Gives no starting velocity or random yaw, unlike Minecraft, which tosses the item in a
     * random direction.
     */
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        method_5814(x, y, z);
        this.stack = stack;
    }

    public class_1799 method_6983() { return stack; }
    public void method_6988() { pickupDelay = 10; }
    @Override public class_2561 method_5477() { return stack.method_7964(); }
}

// Stand-in for Minecraft's ItemStack: an item and a count; components are read from the item.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) { this(item, 1); }
    public class_1799(class_1935 item, int count) { this.item = item.method_8389(); this.count = count; }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7934(int amount) { count -= amount; }
    /**
     * Gives the item's own components, so a stack cannot differ from its item, unlike Minecraft,
     * where a stack carries its own changes.
     */
    public class_9323 method_57353() { return item.method_57347(); }
    public <T> T method_58694(class_9331<? extends T> type) { return method_57353().method_58694(type); }
    public int method_7914() { Integer max = method_58694(class_9334.field_50071); return max == null ? 1 : max; }
    public class_2561 method_7964() {
        class_2561 custom = method_58694(class_9334.field_49631);
        return custom != null ? custom : item.method_7864(this);
    }
    @Override public String toString() { return method_7947() + " " + method_7909(); }
}

// Stand-in for Minecraft's EntityAttributeInstance: an attribute's base value (no modifiers here).
package net.minecraft;

public final class class_1324 {
    private double base;

    public class_1324(double base) { this.base = base; }

    public void method_6192(double base) { this.base = base; }
    public double method_6194() { return base; }
}

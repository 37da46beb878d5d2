// Stand-in for Minecraft's EntityAttribute: its default value.
package net.minecraft;

public final class class_1320 {
    private final double fallback;

    public class_1320(double fallback) { this.fallback = fallback; }

    public double method_26829() { return fallback; }
}

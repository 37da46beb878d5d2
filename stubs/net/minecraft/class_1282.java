// Stand-in for Minecraft's DamageSource: the name of what caused the damage.
package net.minecraft;

public final class class_1282 {
    private final String name;

    public class_1282(String name) { this.name = name; }
    public String method_5525() { return name; }
}

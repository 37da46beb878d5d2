// Stand-in for Minecraft's MapColor.
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0), field_16014 = new class_3620(7), field_15992 = new class_3620(28);
    public final int field_16021;

    private class_3620(int id) { field_16021 = id; }
}

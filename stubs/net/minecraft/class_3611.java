// Stand-in for Minecraft's Fluid: a fluid with its tick rate and its still state.
package net.minecraft;

public class class_3611 {
    private final int tickRate;
    final class_3610 state = new class_3610(this);

    class_3611(int tickRate) { this.tickRate = tickRate; }

    public int method_15789(class_4538 world) { return tickRate; }
}

// Stand-in for Minecraft's Component: one component type with its value.
package net.minecraft;

public record class_9336<T>(class_9331<T> comp_2443, T comp_2444) {
    @Override public String toString() { return comp_2443 + "=>" + comp_2444; }
}

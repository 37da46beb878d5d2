// Stand-in for Minecraft's RepairableComponent: the items that repair this one.
package net.minecraft;

public record class_9890(class_6885<class_1792> comp_2939) {
    @Override public String toString() { return "repairable with " + comp_2939; }
}

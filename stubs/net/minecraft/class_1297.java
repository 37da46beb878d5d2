// Stand-in for Minecraft's Entity: type, world, position, rotation and a bounding box from its dimensions.
package net.minecraft;

public abstract class class_1297 {
    private final class_1299<?> type;
    private final class_1937 world;
    private double x, y, z;
    private float yaw, pitch;
    private class_4048 dimensions;
    private boolean removed;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        dimensions = type.method_18386();
    }

    public class_1299<?> method_5864() { return type; }
    public class_1937 method_37908() { return world; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49638(method_19538()); }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }
    public class_4048 method_18377(class_4050 pose) { return type.method_18386(); }
    /**
     * Always uses the standing pose, unlike Minecraft, which takes the entity's current pose.
     */
    public void method_18382() { dimensions = method_18377(class_4050.field_18076); }
    public class_238 method_5829() {
        double w = dimensions.comp_2185() / 2.0;
        return new class_238(x - w, y, z - w, x + w, y + dimensions.comp_2186(), z + w);
    }
    protected class_2561 method_23315() { return type.method_5897(); }
    /**
     * No custom name is kept here, so this always gives the default name, whereas Minecraft
     * returns a custom name when one is set.
     */
    public class_2561 method_5477() { return method_23315(); }
    public boolean method_31481() { return removed; }
    public boolean method_5805() { return !removed; }
    /** Removes the entity from its world. */
    public void method_31472() {
        if (removed) return;
        removed = true;
        if (world instanceof class_3218 serverWorld) serverWorld.removeEntity(this);
    }
}

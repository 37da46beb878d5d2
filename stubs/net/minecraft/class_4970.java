// Stand-in for Minecraft's AbstractBlock: settings plus the overridable block callbacks with plain defaults.
package net.minecraft;

import java.util.function.ToIntFunction;

public abstract class class_4970 {
    protected final class_2251 field_23155;

    protected class_4970(class_2251 settings) { field_23155 = settings; }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return class_259.method_1077(); }
    /**
     * Always the outline shape here; in Minecraft a block built without collision gets an empty
     * shape.
     */
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return method_9530(state, world, pos, context); }
    protected class_265 method_9571(class_2680 state) { return method_9530(state, null, null, class_3726.method_16194()); }
    protected boolean method_9579(class_2680 state) { return false; }
    /**
     * Fixed at 15 here, while Minecraft derives it from whether the state is an opaque full cube
     * or transparent.
     */
    protected int method_9505(class_2680 state) { return 15; }
    protected float method_9575(class_2680 state, class_1922 world, class_2338 pos) { return 0.2F; }
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) { return true; }
    protected class_2680 method_9559(class_2680 state, class_4538 world, class_10225 ticks, class_2338 pos, class_2350 direction,
                                     class_2338 neighborPos, class_2680 neighborState, class_5819 random) { return state; }
    protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {}
    protected void method_9514(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {}
    public float method_36555() { return field_23155.hardness; }
    public float method_9520() { return field_23155.resistance; }
    public class_3620 method_26403() { return field_23155.mapColor; }

    public static class class_2251 {
        class_5321<class_2248> key;
        float hardness, resistance;
        class_3620 mapColor = class_3620.field_16008;
        ToIntFunction<class_2680> luminance = state -> 0;

        public static class_2251 method_9637() { return new class_2251(); }
        public class_2251 method_63500(class_5321<class_2248> key) { this.key = key; return this; }
        public class_2251 method_31710(class_3620 color) { mapColor = color; return this; }
        /**
         * The sound group is dropped here; Minecraft keeps it on the settings.
         */
        public class_2251 method_9626(class_2498 sounds) { return this; }
        public class_2251 method_9629(float hardness, float resistance) { this.hardness = hardness; this.resistance = resistance; return this; }
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) { this.luminance = luminance; return this; }
        public class_2251 method_51369() { return this; }
        public class_2251 method_51368(class_2766 instrument) { return this; }
        public class_2251 method_22488() { return this; }
        public class_2251 method_9624() { return this; }
        public class_2251 method_49229(class_2250 offset) { return this; }
        public class_2251 method_50012(class_3619 behavior) { return this; }
        public class_2251 method_26236(class_4973 predicate) { return this; }
    }

    public enum class_2250 { field_10656, field_10657, field_10655 }

    public interface class_4973 {
        boolean test(class_2680 state, class_1922 world, class_2338 pos);
    }
}

// Stand-in for Minecraft's PointedDripstoneBlock: its three state properties and default state.
package net.minecraft;

public class class_5689 extends class_2248 {
    public static final class_2754<class_2350> field_28050 = class_2754.method_11849("vertical_direction", class_2350.class, class_2350.field_11036, class_2350.field_11033);
    public static final class_2754<class_5691> field_28051 = class_2754.method_11850("thickness", class_5691.class);
    public static final class_2746 field_28052 = class_2746.method_11825("waterlogged");

    /**
     * Only the states exist here; Minecraft's block also drips, ticks and falls.
     */
    public class_5689(class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_28050, class_2350.field_11036).method_11657(field_28051, class_5691.field_28065).method_11657(field_28052, false));
    }

    @Override protected void method_9515(class_2689.class_2690 builder) { builder.method_11667(field_28050, field_28051, field_28052); }
}

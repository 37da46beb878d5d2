// Stand-in for Minecraft's ItemPlacementContext: places into the clicked block when it is replaceable, else next to it.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placePos;

    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(), context.method_8041(), context.method_8037(), context.method_8038());
        class_2338 clicked = context.method_8037();
        placePos = context.method_8045().method_8320(clicked).method_45474() ? clicked : clicked.method_10093(context.method_8038());
    }

    @Override public class_2338 method_8037() { return placePos; }
    /** A player clicking the underside of a block looks up, otherwise down. */
    public class_2350 method_32760() { return method_8038() == class_2350.field_11033 ? class_2350.field_11036 : class_2350.field_11033; }
}

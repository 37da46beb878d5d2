// Stand-in for Minecraft's BlockItem: using it on a block places its block by the block's placement method.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1793 settings) {
        super(settings);
        this.block = block;
        field_8003.put(block, this);
    }

    public class_2248 method_7711() { return block; }
    @Override public class_1269 method_7884(class_1838 context) { return method_7712(new class_1750(context)); }

    public class_1269 method_7712(class_1750 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        if (!world.method_8320(pos).method_45474()) return class_1269.field_5814;
        class_2680 state = block.method_9605(context);
        // Tests only that the block can stand there, not whether entities are in the way, and
        // plays no sound and calls no placed hook, unlike Minecraft.
        if (state == null || !state.method_26184(world, pos)) return class_1269.field_5814;
        world.method_8501(pos, state);
        class_1657 player = context.method_8036();
        if (player == null || !player.method_31549().field_7477) context.method_8041().method_7934(1);
        return class_1269.field_5812;
    }
}

// Stand-in for Minecraft's Block: a state manager built from its properties, a name and a placement state.
package net.minecraft;

public class class_2248 extends class_4970 implements class_1935 {
    private final class_2689 stateManager;
    private class_2680 defaultState;

    public class_2248(class_2251 settings) {
        super(settings);
        class_2689.class_2690 builder = new class_2689.class_2690(this);
        method_9515(builder);
        stateManager = builder.method_11668();
        defaultState = stateManager.method_11662().get(0);
    }

    protected void method_9515(class_2689.class_2690 builder) {}
    public class_2689 method_9595() { return stateManager; }
    public final class_2680 method_9564() { return defaultState; }
    protected final void method_9590(class_2680 state) { defaultState = state; }
    public class_2680 method_9605(class_1750 context) { return method_9564(); }
    public String method_63499() {
        class_2960 id = field_23155.key.method_29177();
        return "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }
    public class_5250 method_9518() { return class_2561.method_43471(method_63499()); }
    @Override public class_1792 method_8389() { return class_1792.field_8003.getOrDefault(this, class_1802.field_8162); }
    @Override public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}

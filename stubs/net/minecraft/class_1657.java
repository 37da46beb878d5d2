// Stand-in for Minecraft's PlayerEntity: a named player with abilities (creative mode) and no spectator mode.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    private final String name;
    private final class_1656 abilities = new class_1656();

    protected class_1657(class_1937 world, String name) {
        super(class_1299.field_6097, world);
        this.name = name;
    }

    public class_1656 method_31549() { return abilities; }
    public boolean method_68878() { return abilities.field_7477; }
    public boolean method_7325() { return false; }
    @Override public class_2561 method_5477() { return class_2561.method_43470(name); }
}

// Stand-in for Minecraft's EntityType: a factory, spawn group and size; spawning places and initializes the entity.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1542> field_6052 = vanilla("item", class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F));
    public static final class_1299<class_1657> field_6097 = vanilla("player", class_1300.<class_1657>method_5903(null, class_1311.field_17715).method_17687(0.6F, 1.8F));
    private final class_4049<T> factory;
    private final class_1311 group;
    private final class_4048 dimensions;
    private final class_5321<class_1299<?>> key;

    private class_1299(class_4049<T> factory, class_1311 group, class_4048 dimensions, class_5321<class_1299<?>> key) {
        this.factory = factory;
        this.group = group;
        this.dimensions = dimensions;
        this.key = key;
    }

    private static <T extends class_1297> class_1299<T> vanilla(String id, class_1300<T> builder) {
        class_2960 identifier = class_2960.method_60655("minecraft", id);
        return class_2378.method_10230(class_7923.field_41177, identifier, builder.method_5905(class_5321.method_29179(class_7924.field_41266, identifier)));
    }

    public class_4048 method_18386() { return dimensions; }
    public class_1311 method_5891() { return group; }
    /**
     * Leaves a '/' in the path as it is, unlike Minecraft, which turns it into '.'.
     */
    public String method_5882() { return "entity." + key.method_29177().method_12836() + "." + key.method_29177().method_12832(); }
    public class_2561 method_5897() { return class_2561.method_43471(method_5882()); }
    public T method_5883(class_1937 world, class_3730 reason) { return factory == null ? null : factory.method_18384(this, world); }

    public T method_47821(class_3218 world, class_2338 pos, class_3730 reason) {
        T entity = method_5883(world, reason);
        if (entity == null) return null;
        // Yaw runs from 0 to 360, and a mob's head and body yaw stay unset, unlike Minecraft,
        // which wraps the yaw to -180 to 180, copies it to head and body, and plays the mob's
        // ambient sound.
        entity.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, world.method_8409().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof class_1308 mob) mob.method_5943(world, world.method_8404(pos), reason, null);
        world.method_8649(entity);
        return entity;
    }

    @Override public String toString() { return "entity." + key.method_29177(); }

    public interface class_4049<T extends class_1297> {
        T method_18384(class_1299<T> type, class_1937 world);
    }

    public static final class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 group;
        private class_4048 dimensions = class_4048.method_18385(0.6F, 1.8F);

        private class_1300(class_4049<T> factory, class_1311 group) {
            this.factory = factory;
            this.group = group;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) { return new class_1300<>(factory, group); }
        public class_1300<T> method_17687(float width, float height) { dimensions = class_4048.method_18385(width, height); return this; }
        public class_1299<T> method_5905(class_5321<class_1299<?>> key) { return new class_1299<>(factory, group, dimensions, key); }
    }
}

// Stand-in for Minecraft's BlockState: a block with one value for each of its properties.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class class_2680 {
    private final class_2248 block;
    private final class_2689 manager;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, class_2689 manager, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.manager = manager;
        this.values = values;
    }

    public class_2248 method_26204() { return block; }
    public boolean method_28498(class_2769<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        Map<class_2769<?>, Comparable<?>> changed = new HashMap<>(values);
        if (!values.containsKey(property) || !property.method_11898().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        changed.put(property, value);
        return manager.with(changed);
    }

    /** The stand-in keeps no shape cache, so there is nothing to rebuild. */
    public void method_26200() {}
    public boolean method_26215() { return block == class_2246.field_10124; }
    /**
     * Only air counts as replaceable here, unlike the game, where any block whose settings mark it
     * replaceable counts too.
     */
    public boolean method_45474() { return method_26215(); }
    public int method_26213() { return block.field_23155.luminance.applyAsInt(this); }
    public boolean method_26184(class_4538 world, class_2338 pos) { return block.method_9558(this, world, pos); }
    public class_265 method_26218(class_1922 world, class_2338 pos) { return block.method_9530(this, world, pos, class_3726.method_16194()); }
    public class_265 method_26220(class_1922 world, class_2338 pos) { return block.method_9549(this, world, pos, class_3726.method_16194()); }
    public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) { return method_26220(world, pos).coversFace(side); }
    /**
     * Only a waterlogged state yields water here, without asking the block, unlike the game, where
     * the block's own fluid-state method decides.
     */
    public class_3610 method_26227() {
        return method_28498(class_5689.field_28052) && method_11654(class_5689.field_28052) ? class_3612.field_15910.state : class_3612.field_15906.state;
    }
    public class_2680 method_26191(class_4538 world, class_10225 ticks, class_2338 pos, class_2350 direction, class_2338 neighborPos,
                                   class_2680 neighborState, class_5819 random) {
        return block.method_9559(this, world, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override public String toString() {
        return block + (values.isEmpty() ? "" : values.entrySet().stream()
                .map(e -> e.getKey().method_11899() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]")));
    }
}

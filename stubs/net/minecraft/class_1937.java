// Stand-in for Minecraft's World: a flat world (stone below y 64, air above, bottom y -64) whose changed blocks are
// kept in a map; setting a block updates its six neighbours, and scheduled block ticks run when due.
package net.minecraft;

import java.util.*;

public abstract class class_1937 implements class_4538, class_10225 {
    protected final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final List<Object[]> scheduled = new ArrayList<>();
    protected final class_5819 random = new class_5819();
    protected long time;

    @Override public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        if (state != null) return state;
        int y = pos.method_10264();
        return (y >= method_31607() && y < 64 ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }
    @Override public int method_31607() { return -64; }
    public boolean method_31606(class_2338 pos) { return pos.method_10264() < method_31607() || pos.method_10264() >= 320; }
    public boolean method_8608() { return false; }
    public long method_8510() { return time; }
    public class_5819 method_8409() { return random; }

    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (method_31606(pos) || method_8320(pos) == state) return false;
        blocks.put(pos, state);
        if ((flags & 16) == 0) for (class_2350 d : class_2350.values()) {
            class_2338 neighbor = pos.method_10093(d);
            class_2680 old = method_8320(neighbor);
            class_2680 updated = old.method_26191(this, this, neighbor, d.method_10153(), pos, state, random);
            if (updated != old) method_8652(neighbor, updated, flags);
        }
        return true;
    }

    public boolean method_22352(class_2338 pos, boolean drop) {
        class_2680 state = method_8320(pos);
        if (state.method_26215() || !method_8501(pos, class_2246.field_10124.method_9564())) return false;
        if (this instanceof class_3218 world) world.method_8503().print("Block broken at " + pos + ": " + state);
        return true;
    }

    @Override public void method_64310(class_2338 pos, class_2248 block, int delay) { scheduled.add(new Object[]{pos, block, time + delay}); }
    /** No fluid flows in the stand-in, so fluid ticks are dropped. */
    @Override public void method_64312(class_2338 pos, class_3611 fluid, int delay) {}

    /** Runs the block ticks that are due, in the order they were scheduled. */
    protected void runScheduledTicks() {
        List<Object[]> due = scheduled.stream().filter(t -> (long) t[2] <= time).toList();
        scheduled.removeAll(due);
        for (Object[] t : due) {
            class_2680 state = method_8320((class_2338) t[0]);
            if (state.method_26204() == t[1] && this instanceof class_3218 world)
                state.method_26204().method_9588(state, world, (class_2338) t[0], random);
        }
    }
}

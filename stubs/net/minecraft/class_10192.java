// Stand-in for Minecraft's EquippableComponent: the slot an item is worn in and its equipment asset.
package net.minecraft;

/**
 * Holds only the slot and asset, unlike Minecraft's component, which also carries an equip sound
 * and other fields.
 */
public record class_10192(class_1304 comp_3174, class_5321<class_10394> comp_3177) {
    public static class_10217 method_64202(class_1304 slot) { return new class_10217(slot); }
    @Override public String toString() { return "slot=" + comp_3174 + (comp_3177 == null ? "" : ", asset=" + comp_3177.method_29177()); }

    public static final class class_10217 {
        private final class_1304 slot;
        private class_5321<class_10394> asset;

        private class_10217(class_1304 slot) { this.slot = slot; }

        public class_10217 method_64204(class_5321<class_10394> asset) { this.asset = asset; return this; }
        public class_10192 method_64203() { return new class_10192(slot, asset); }
    }
}

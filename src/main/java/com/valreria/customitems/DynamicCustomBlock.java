/*
 * Lets one registered block change its name, strength and shape after registration.
 * applyDefinition swaps an immutable RuntimeState inside RuntimeProperties and rebuilds the cached
 * shape, and the overridden callbacks read that state each time they are called. A null definition
 * restores the defaults, under which name, hardness and resistance fall back to the superclass.
 * Both the state and the shape are volatile, so a swap made on one thread is seen by callbacks on
 * another without locking.
 */
package com.valreria.customitems;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5250;

/// Generic block whose behavior is read from live definition state at callback
/// time.
public class DynamicCustomBlock extends class_2248 {
    private final RuntimeProperties runtimeProperties;
    /**
     * Starts as the same method_1077 shape used for a full hitbox, until applyDefinition replaces
     * it.
     */
    private volatile class_265 shape = class_259.method_1077();

    public DynamicCustomBlock(class_4970.class_2251 settings, RuntimeProperties runtimeProperties) {
        super(settings);
        this.runtimeProperties = runtimeProperties;
    }

    void applyDefinition(CustomItemDefinition definition) {
        runtimeProperties.apply(definition);
        // apply must run first because the shape below and the per-state refresh both read the new
        // geometry.
        BlockGeometry geometry = runtimeProperties.geometry();
        // Geometry is given in sixteenths of a block, so a box from 4 to 12 becomes 0.25 to 0.75.
        shape = geometry.fullHitbox() ? class_259.method_1077()
                : class_259.method_1081(geometry.minX() / 16.0, geometry.minY() / 16.0, geometry.minZ() / 16.0,
                geometry.maxX() / 16.0, geometry.maxY() / 16.0, geometry.maxZ() / 16.0);
        // Recompute the cached shapes of every state of this block.
        for (class_2680 state : method_9595().method_11662()) {
            state.method_26200();
        }
    }

    @Override public class_5250 method_9518() {
        String display = runtimeProperties.state().displayName();
        // A configured definition without a display name also falls back to the superclass name.
        return display == null ? super.method_9518() : class_2561.method_43470(display);
    }
    @Override public float method_36555() {
        RuntimeState state = runtimeProperties.state();
        // Unconfigured slots use the superclass values, so DEFAULT's 1.5 and 6.0 do not reach this
        // method or the next.
        return state.configured() ? state.hardness() : super.method_36555();
    }
    @Override public float method_9520() {
        RuntimeState state = runtimeProperties.state();
        return state.configured() ? state.resistance() : super.method_9520();
    }

    @Override public class_3620 method_26403() { return class_3620.field_16014; }
    @Override protected class_265 method_9571(class_2680 state) {
        // This override and the next three all key off the current geometry's opaque flag, so they
        // switch together when a definition changes.
        return runtimeProperties.opaque() ? class_259.method_1077() : class_259.method_1073();
    }
    @Override protected boolean method_9579(class_2680 state) { return !runtimeProperties.opaque(); }
    @Override protected int method_9505(class_2680 state) { return runtimeProperties.opaque() ? 15 : 0; }
    @Override protected float method_9575(class_2680 state, class_1922 world, class_2338 pos) {
        // Opaque geometry is shaded like a full block; other geometry stays fully lit.
        return runtimeProperties.opaque() ? 0.2F : 1.0F;
    }
    @Override protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos,
                                             class_3726 context) {
        // Both shape overrides return the same cached field, so method_9530 and method_9549 always
        // agree and change only through applyDefinition.
        return shape;
    }
    @Override protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos,
                                             class_3726 context) {
        return shape;
    }

    /// State-backed run-time data for one registry object.
    static final class RuntimeProperties {
        /**
         * Used before any definition and after apply(null); configured is false here, so the
         * block's overrides defer to the superclass.
         */
        private static final RuntimeState DEFAULT = new RuntimeState(false, null, 1.5F, 6.0F, 0,
                BlockGeometry.FULL_CUBE);

        /**
         * Replaced whole rather than mutated, so a caller that reads it once sees one consistent
         * set of values.
         */
        private volatile RuntimeState state = DEFAULT;

        private RuntimeState state() { return state; }
        int lightLevel() { return state.lightLevel(); }
        boolean configured() { return state.configured(); }
        String displayName() { return state.displayName(); }
        float hardness() { return state.hardness(); }
        float resistance() { return state.resistance(); }
        BlockGeometry geometry() { return state.geometry(); }
        boolean opaque() { return state.geometry().opaque(); }

        void apply(CustomItemDefinition definition) {
            // Hardness and resistance are cast to float; a null geometry is replaced by FULL_CUBE
            // in RuntimeState's constructor.
            state = definition == null ? DEFAULT : new RuntimeState(true,
                    definition.displayName(),
                    (float) definition.hardness(), (float) definition.resistance(),
                    definition.lightLevel(), definition.geometry());
        }
    }

    private record RuntimeState(boolean configured, String displayName, float hardness, float resistance,
                                int lightLevel, BlockGeometry geometry) {
        private RuntimeState {
            geometry = geometry == null ? BlockGeometry.FULL_CUBE : geometry;
        }
    }
}

/*
 * Wraps a class_9323 and forwards every call to a delegate that can be swapped in place, so a
 * holder can switch to new components and later return to the baseline it was built with.
 */
package com.valreria.customitems;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_9323;
import net.minecraft.class_9331;
import net.minecraft.class_9336;

final class ReloadableComponentMap implements class_9323 {
    private final class_9323 baseline;
    /**
     * volatile so a replace on one thread is seen by other threads; each forwarded call reads it
     * once, so two calls in a row may see different maps.
     */
    private volatile class_9323 delegate;

    ReloadableComponentMap(class_9323 baseline) {
        this.baseline = Objects.requireNonNull(baseline, "baseline");
        this.delegate = baseline;
    }

    class_9323 baseline() {
        return this.baseline;
    }

    void replace(class_9323 components) {
        this.delegate = Objects.requireNonNull(components, "components");
    }

    @Override
    public <T> T method_58694(class_9331<? extends T> type) {
        return this.delegate.method_58694(type);
    }

    @Override
    public Set<class_9331<?>> method_57831() {
        return this.delegate.method_57831();
    }

    @Override
    public Iterator<class_9336<?>> iterator() {
        // The iterator stays on the map it was made from, even if replace runs mid-iteration.
        return this.delegate.iterator();
    }

    @Override
    public int method_57835() {
        return this.delegate.method_57835();
    }

    @Override
    public boolean method_57837() {
        return this.delegate.method_57837();
    }

    @Override
    public String toString() {
        return this.delegate.toString();
    }
}

/*
 * Bundles the outcome of one parse of the content folder: content definitions keyed by id, drop
 * rules and per-file error messages, with an applied flag that starts false and is set to true
 * only by asApplied.
 */
package com.valreria.customitems;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A complete parse of the content folder, plus whether it has been applied as the active content.
 */
public record ContentLoadResult(Map<String, CustomItemDefinition> items,
                                Map<String, CustomMobDefinition> mobs,
                                List<DropRule> drops,
                                List<String> errors,
                                boolean applied) {
    /**
     * Result straight from a load, not yet applied.
     */
    public ContentLoadResult(Map<String, CustomItemDefinition> items,
                             Map<String, CustomMobDefinition> mobs,
                             List<DropRule> drops,
                             List<String> errors) {
        this(items, mobs, drops, errors, false);
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    /**
     * Returns a new applied result holding unmodifiable, insertion-ordered copies of the given
     * active content, with this result's errors carried over; this instance is left unchanged.
     */
    public ContentLoadResult asApplied(Map<String, CustomItemDefinition> activeItems,
                                       Map<String, CustomMobDefinition> activeMobs,
                                       List<DropRule> activeDrops) {
        return new ContentLoadResult(
                Collections.unmodifiableMap(new LinkedHashMap<>(activeItems)),
                Collections.unmodifiableMap(new LinkedHashMap<>(activeMobs)),
                List.copyOf(activeDrops),
                List.copyOf(errors),
                true);
    }
}

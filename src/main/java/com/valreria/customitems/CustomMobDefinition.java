/*
 * Normalizes a mob's configured stats in the compact constructor so instances hold usable numbers.
 * Non-finite or out-of-range values become fixed defaults, the follow range is capped, width and
 * height are clamped, and a null geo or drop list becomes an empty value. The id must be non-null,
 * but spawn is kept as given, so hasNaturalSpawn checks it before use.
 */
package com.valreria.customitems;

import java.util.List;
import java.util.Objects;

/// Validated mob definition. Invalid or missing values fall back to defaults
/// and sizes are clamped.
public record CustomMobDefinition(
        String id,
        String displayName,
        double health,
        double attackDamage,
        double movementSpeed,
        double followRange,
        double knockbackResistance,
        double width,
        double height,
        String spawnEggTexture,
        GeoRenderDefinition geo,
        List<MobDropRule> drops,
        MobSpawnRule spawn
) {
    /// Upper bound applied to the follow range.
    public static final double MAX_FOLLOW_RANGE = 128.0D;

    public CustomMobDefinition {
        Objects.requireNonNull(id, "id");
        if (displayName == null || displayName.isBlank()) displayName = id;
        if (!Double.isFinite(health) || health < 1.0D) health = 20.0D;
        if (!Double.isFinite(attackDamage) || attackDamage < 0.0D) attackDamage = 3.0D;
        if (!Double.isFinite(movementSpeed) || movementSpeed < 0.0D) movementSpeed = 0.23D;
        if (!Double.isFinite(followRange) || followRange <= 0.0D) followRange = 32.0D;
        // The cap is applied after the default, so 500 becomes 128 while 0 first becomes 32 and
        // stays 32.
        followRange = Math.min(followRange, MAX_FOLLOW_RANGE);
        if (!Double.isFinite(knockbackResistance) || knockbackResistance < 0.0D) knockbackResistance = 0.0D;
        // Non-finite sizes get a default before clamping because Math.clamp passes NaN through;
        // finite values such as 0.1 or 20 end up at 0.5 and 8.0.
        if (!Double.isFinite(width)) width = 1.4D;
        width = Math.clamp(width, 0.5D, 8.0D);
        if (!Double.isFinite(height)) height = 2.9D;
        height = Math.clamp(height, 0.5D, 8.0D);
        geo = geo == null ? new GeoRenderDefinition("", "", "", "", "", "", "") : geo;
        // List.copyOf gives an unmodifiable copy, so later changes to the caller's list do not
        // reach the definition; it throws on null elements.
        drops = drops == null ? List.of() : List.copyOf(drops);
    }

    public boolean hasNaturalSpawn() {
        // A null spawn, an empty biome set or a chance of zero or less all count as no natural
        // spawn.
        return spawn != null && !spawn.biomes().isEmpty() && spawn.chance() > 0.0D;
    }
}

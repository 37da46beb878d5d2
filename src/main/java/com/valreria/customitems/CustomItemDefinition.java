/*
 * Immutable definition of one piece of custom content. The compact constructor replaces missing,
 * out-of-range or non-finite values with defaults, so every instance holds usable numbers.
 * withGeometry attaches the resolved block shape afterwards.
 */
package com.valreria.customitems;

import java.util.Objects;

public record CustomItemDefinition(
        String id,
        ContentKind type,
        String displayName,
        String texture,
        String model,
        int stackSize,
        int durability,
        double attackDamage,
        double attackSpeed,
        double miningSpeed,
        double armor,
        double toughness,
        double knockbackResistance,
        String armorTexture,
        double hardness,
        double resistance,
        int lightLevel,
        boolean dropSelf,
        String rarity,
        // Renderer layer, independent of the type; defaults to "vanilla".
        String renderer,
        GeoRenderDefinition geo,
        DripstoneDefinition dripstone,
        RecipeDefinition recipe,
        // Manual overrides for opacity and hitbox. AUTO on every definition that did not set it.
        BlockShapeOverride shape,
        // Resolved geometry, filled in by the loader from the model.
        BlockGeometry geometry) {
    /**
     * Only id and type are required; a blank displayName or armorTexture falls back to the id.
     */
    public CustomItemDefinition {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(type, "type");

        if (displayName == null || displayName.isBlank()) {
            displayName = id;
        }
        // Stack size is clamped to 1..64, so 0 becomes 1 and 100 becomes 64.
        if (stackSize < 1) {
            stackSize = 1;
        }
        if (stackSize > 64) {
            stackSize = 64;
        }
        if (durability < 0) {
            durability = 0;
        }
        // attackDamage and attackSpeed only reject NaN and infinities; attackSpeed may stay
        // negative and defaults to -2.8.
        if (!Double.isFinite(attackDamage)) {
            attackDamage = 1.0D;
        }
        if (!Double.isFinite(attackSpeed)) {
            attackSpeed = -2.8D;
        }
        // The remaining doubles must also be non-negative; a negative or non-finite miningSpeed
        // resets to 1.0, and each of the others resets to 0.
        if (!Double.isFinite(miningSpeed) || miningSpeed < 0) {
            miningSpeed = 1.0D;
        }
        if (!Double.isFinite(armor) || armor < 0) {
            armor = 0.0D;
        }
        if (!Double.isFinite(toughness) || toughness < 0) {
            toughness = 0.0D;
        }
        if (!Double.isFinite(knockbackResistance) || knockbackResistance < 0) {
            knockbackResistance = 0.0D;
        }
        if (armorTexture == null || armorTexture.isBlank()) {
            armorTexture = id;
        }
        if (!Double.isFinite(hardness) || hardness < 0) {
            hardness = 0.0D;
        }
        if (!Double.isFinite(resistance) || resistance < 0) {
            resistance = 0.0D;
        }
        // Light level is clamped to 0..15, e.g. 20 becomes 15.
        if (lightLevel < 0) {
            lightLevel = 0;
        }
        if (lightLevel > 15) {
            lightLevel = 15;
        }
        // Trimmed and lowercased, so " GeckoLib " becomes "geckolib" and usesGeckoRenderer matches
        // it.
        renderer = renderer == null || renderer.isBlank() ? "vanilla" : renderer.trim().toLowerCase();
        // Never null afterwards: an empty GeoRenderDefinition and DripstoneDefinition.EMPTY are
        // used for absent sections.
        geo = geo == null ? new GeoRenderDefinition("", "", "", "", "", "", "") : geo;
        dripstone = dripstone == null ? DripstoneDefinition.EMPTY : dripstone;
        shape = shape == null ? BlockShapeOverride.AUTO : shape;
        // Without resolved geometry, fall back to a full cube.
        geometry = geometry == null ? BlockGeometry.FULL_CUBE : geometry;
    }

    /** This definition with resolved geometry attached; every other field is carried over as-is. */
    public CustomItemDefinition withGeometry(BlockGeometry resolved) {
        // Goes through the compact constructor again; the fields are already normalized and stay
        // the same, and a null resolved becomes FULL_CUBE.
        return new CustomItemDefinition(id, type, displayName, texture, model, stackSize, durability,
                attackDamage, attackSpeed, miningSpeed, armor, toughness, knockbackResistance,
                armorTexture, hardness, resistance, lightLevel, dropSelf, rarity,
                renderer, geo, dripstone, recipe, shape, resolved);
    }

    public boolean usesGeckoRenderer() {
        return "geckolib".equals(renderer);
    }
}

/*
 * Resolves a texture path for each dripstone part name, preferring an explicit entry in parts and
 * otherwise building one from the prefix. Part names encode a direction and a thickness, which
 * directionOf and thicknessOf split apart.
 */
package com.valreria.customitems;

import java.util.List;
import java.util.Map;

/// Texture paths for the dripstone element models. A `texturePrefix` is
/// expanded with the part names, for example:
/// `customitems/stalactite/ruby/ruby_up_tip.png`.
public record DripstoneDefinition(String texturePrefix, String itemTexture, Map<String, String> parts) {
    /**
     * Each name is up_ or down_ followed by a thickness, the layout that directionOf and
     * thicknessOf rely on.
     */
    public static final List<String> PARTS = List.of(
            "up_tip", "up_tip_merge", "up_frustum", "up_middle", "up_base",
            "down_tip", "down_tip_merge", "down_frustum", "down_middle", "down_base");

    public static final DripstoneDefinition EMPTY = new DripstoneDefinition("", "", Map.of());

    public DripstoneDefinition {
        texturePrefix = texturePrefix == null ? "" : texturePrefix.trim();
        itemTexture = itemTexture == null ? "" : itemTexture.trim();
        parts = parts == null ? Map.of() : Map.copyOf(parts);
    }

    public boolean isPresent() {
        return !texturePrefix.isBlank() || !parts.isEmpty();
    }

    /**
     * With prefix customitems/x, part down_base and no explicit entry, the result is
     * customitems/x_down_base.png; an empty string means no texture is available.
     */
    public String textureFor(String part) {
        String explicit = parts.get(part);
        if (explicit != null && !explicit.isBlank()) return explicit;
        return texturePrefix.isBlank() ? "" : texturePrefix + "_" + part + ".png";
    }

    public String iconTexture() {
        return itemTexture.isBlank() ? textureFor("up_tip") : itemTexture;
    }

    /**
     * Any name not starting with up_ is treated as down, including unknown names.
     */
    public static String directionOf(String part) {
        return part.startsWith("up_") ? "up" : "down";
    }

    public static String thicknessOf(String part) {
        // Strips the direction and its underscore, so down_tip_merge gives tip_merge.
        return part.substring(directionOf(part).length() + 1);
    }
}

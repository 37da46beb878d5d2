package com.valreria.customitems;

import java.util.Arrays;
import java.util.Objects;

/**
 * Manual corrections to the automatic {@link BlockGeometry}.
 * <p>
 * {@link #AUTO} means "use the analysis" and leaves the analysed geometry unchanged.
 */
public record BlockShapeOverride(
        // null = trust the model analysis. Non-null overrides the analysed opacity.
        Boolean opaque,
        HitboxMode hitbox,
        // Six numbers minX, minY, minZ, maxX, maxY, maxZ. Only kept when hitbox == CUSTOM.
        double[] box) {

    /**
     * MODEL keeps the analysed box, FULL uses the whole block, and CUSTOM uses box.
     */
    public enum HitboxMode {
        MODEL,
        FULL,
        CUSTOM
    }

    public static final BlockShapeOverride AUTO = new BlockShapeOverride(null, HitboxMode.MODEL, null);

    // The array component is not immutable; a copy keeps the record from being changed from outside.
    public BlockShapeOverride {
        // A null hitbox becomes MODEL, so (null, null, null) equals AUTO.
        hitbox = hitbox == null ? HitboxMode.MODEL : hitbox;
        if (hitbox == HitboxMode.CUSTOM) {
            // Invalid custom boxes are refused at construction.
            if (box == null || box.length != 6) {
                throw new IllegalArgumentException("hitbox must contain six numbers: minX minY minZ maxX maxY maxZ");
            }
            for (double value : box) {
                if (!Double.isFinite(value)) {
                    throw new IllegalArgumentException("hitbox numbers must be finite");
                }
            }
            box = box.clone();
        } else {
            // box is dropped for non-CUSTOM modes, so a leftover array never affects equality.
            box = null;
        }
    }

    /** No correction of any kind. */
    public boolean isAuto() {
        return opaque == null && hitbox == HitboxMode.MODEL;
    }

    @Override
    public boolean equals(Object other) {
        // Arrays are compared by content; the default record equals would compare references.
        return other instanceof BlockShapeOverride that
                && Objects.equals(opaque, that.opaque)
                && hitbox == that.hitbox
                && Arrays.equals(box, that.box);
    }

    @Override
    public int hashCode() {
        return Objects.hash(opaque, hitbox, Arrays.hashCode(box));
    }

    @Override
    public String toString() {
        return "BlockShapeOverride[opaque=" + opaque + ", hitbox=" + hitbox + ", box=" + Arrays.toString(box) + "]";
    }
}

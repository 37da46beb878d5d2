package com.valreria.customitems;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Physical shape of a custom block: whether it is opaque and its hitbox, both in 1/16 block units.
 * <p>
 * Resolved once when the definition is loaded, from the block's model and any manual override.
 */
public record BlockGeometry(
        boolean opaque,
        double minX, double minY, double minZ,
        double maxX, double maxY, double maxZ) {

    public static final BlockGeometry FULL_CUBE = new BlockGeometry(true, 0, 0, 0, 16, 16, 16);
    // Smallest extent a hitbox may have along any axis.
    static final double MIN_THICKNESS = 1.0;

    /**
     * Normalises each axis in order: non-finite values fall back to the block edges, a reversed
     * pair is swapped, both ends are clamped to 0..16, and a box thinner than MIN_THICKNESS is
     * widened. Examples: (-4, 20) gives (0, 16), (10, 2) gives (2, 10), and (8, 8) gives (7.5,
     * 8.5).
     */
    public BlockGeometry {
        double[] mins = {minX, minY, minZ};
        double[] maxs = {maxX, maxY, maxZ};
        for (int axis = 0; axis < 3; axis++) {
            double min = Double.isFinite(mins[axis]) ? mins[axis] : 0;
            double max = Double.isFinite(maxs[axis]) ? maxs[axis] : 16;
            // Swap before clamping, so a reversed pair keeps its extent rather than collapsing
            // onto one edge.
            if (min > max) {
                double swap = min; min = max; max = swap;
            }
            min = Math.max(0, Math.min(16, min));
            max = Math.max(0, Math.min(16, max));
            if (max - min < MIN_THICKNESS) {
                // Widen a too-thin box around its centre, keeping it inside the block.
                double centre = (min + max) / 2;
                // Clamping the max and then pulling the min back keeps the width exactly 1 at the
                // edges. A centre of 16 gives 15.5, then max 16, then min 15. A centre of 0 gives
                // 0..1.
                min = Math.max(0, centre - MIN_THICKNESS / 2);
                max = Math.min(16, min + MIN_THICKNESS);
                min = max - MIN_THICKNESS;
            }
            mins[axis] = min;
            maxs[axis] = max;
        }
        minX = mins[0]; minY = mins[1]; minZ = mins[2];
        maxX = maxs[0]; maxY = maxs[1]; maxZ = maxs[2];
    }

    /** Whether the hitbox covers the whole block. */
    public boolean fullHitbox() {
        // The constructor has already clamped every value to 0..16, so these comparisons only hold
        // at the exact edges.
        return minX <= 0 && minY <= 0 && minZ <= 0
                && maxX >= 16 && maxY >= 16 && maxZ >= 16;
    }

    /**
     * Geometry of {@code definition} on disk. The model file must resolve inside {@code models/}. A model
     * that does not exist, or cannot be analysed, degrades to a full cube; analysis failures are reported
     * through {@code warnings}.
     */
    public static BlockGeometry resolve(Path contentRoot, CustomItemDefinition definition,
            Consumer<String> warnings) {
        Objects.requireNonNull(definition, "definition");
        // Only blocks have geometry.
        if (definition.type() != ContentKind.BLOCK) {
            return FULL_CUBE;
        }

        BlockGeometry automatic = FULL_CUBE;
        String model = definition.model();
        if (model != null && !model.isBlank() && contentRoot != null) {
            // Both paths are normalised before startsWith. A model path that climbs out with ".."
            // then fails the check and is ignored like a missing file, which gives no warning.
            Path modelsRoot = contentRoot.resolve("models").toAbsolutePath().normalize();
            Path source = modelsRoot.resolve(model.replace('\\', '/')).normalize();
            if (source.startsWith(modelsRoot) && Files.isRegularFile(source)) {
                try {
                    automatic = fromModel(Files.readString(source));
                } catch (IOException | RuntimeException exception) {
                    warnings.accept("block " + definition.id() + ": model " + model
                            + " could not be analysed, treating it as a full cube (" + exception.getMessage() + ")");
                }
            }
        }
        // The override is applied even when analysis failed, so a CUSTOM or FULL hitbox still
        // takes effect on the fallback cube.
        return apply(automatic, definition.shape());
    }

    /**
     * Folds a manual override onto the analysed shape. A missing override or {@link BlockShapeOverride#AUTO}
     * returns {@code automatic} unchanged.
     */
    public static BlockGeometry apply(BlockGeometry automatic, BlockShapeOverride override) {
        Objects.requireNonNull(automatic, "automatic");
        if (override == null || override.isAuto()) {
            return automatic;
        }
        // Opacity and hitbox are overridden independently. A null opacity keeps the analysed value
        // even when the hitbox is replaced.
        boolean opaque = override.opaque() != null ? override.opaque() : automatic.opaque();
        return switch (override.hitbox()) {
            case MODEL -> new BlockGeometry(opaque,
                    automatic.minX(), automatic.minY(), automatic.minZ(),
                    automatic.maxX(), automatic.maxY(), automatic.maxZ());
            case FULL -> new BlockGeometry(opaque, 0, 0, 0, 16, 16, 16);
            case CUSTOM -> {
                double[] box = override.box();
                // BlockShapeOverride guarantees six finite numbers for CUSTOM. Swapping, clamping
                // and widening still happen in the constructor.
                yield new BlockGeometry(opaque, box[0], box[1], box[2], box[3], box[4], box[5]);
            }
        };
    }

    /**
     * Pure function of the model JSON: voxelizes every unrotated element onto a 16³ grid without touching
     * Minecraft state or the filesystem. Rotated elements only widen the hitbox and never count towards
     * opacity.
     */
    public static BlockGeometry fromModel(String modelJson) {
        JsonElement parsed = JsonParser.parseString(modelJson);
        if (!parsed.isJsonObject()) {
            throw new IllegalArgumentException("model is not a JSON object");
        }
        JsonObject model = parsed.getAsJsonObject();
        // An "elements" value that is not an array is treated the same as having none.
        if (!model.has("elements") || !model.get("elements").isJsonArray()) {
            // No elements of its own: a full cube, opaque unless the parent is a cross model.
            String parent = model.has("parent") && model.get("parent").isJsonPrimitive()
                    ? model.get("parent").getAsString().toLowerCase(Locale.ROOT) : "";
            // A substring match, so any parent path containing "cross" yields a non-opaque full
            // cube.
            boolean thin = parent.contains("cross");
            return new BlockGeometry(!thin, 0, 0, 0, 16, 16, 16);
        }

        JsonArray elements = model.getAsJsonArray("elements");
        boolean[] grid = new boolean[GRID * GRID * GRID];
        // Infinite seeds let the first counted element set both bounds. counted > 0 guarantees
        // they are replaced before use.
        double[] min = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
        double[] max = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        int counted = 0;
        for (JsonElement element : elements) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject cube = element.getAsJsonObject();
            double[] from = vector(cube, "from");
            double[] to = vector(cube, "to");
            if (from == null || to == null) {
                continue;
            }
            // Rotated elements are counted too, so a model made only of rotated elements gets a
            // real hitbox but is never opaque.
            counted++;
            double[] lo = new double[3];
            double[] hi = new double[3];
            for (int axis = 0; axis < 3; axis++) {
                lo[axis] = Math.min(from[axis], to[axis]);
                hi[axis] = Math.max(from[axis], to[axis]);
                min[axis] = Math.min(min[axis], lo[axis]);
                max[axis] = Math.max(max[axis], hi[axis]);
            }
            if (!rotated(cube)) {
                fill(grid, lo, hi);
            }
        }
        // An empty elements array also lands here, unlike a missing one, which is judged by its
        // parent.
        if (counted == 0) {
            // No usable element: full hitbox, not opaque.
            return new BlockGeometry(false, 0, 0, 0, 16, 16, 16);
        }
        // Opaque only when all 16 * 16 * 16 = 4096 voxels are filled by unrotated elements.
        boolean opaque = true;
        for (boolean voxel : grid) {
            if (!voxel) {
                opaque = false;
                break;
            }
        }
        // Elements may reach outside 0..16. The constructor clamps those bounds back into the
        // block.
        return new BlockGeometry(opaque, min[0], min[1], min[2], max[0], max[1], max[2]);
    }

    private static boolean rotated(JsonObject cube) {
        if (!cube.has("rotation") || !cube.get("rotation").isJsonObject()) {
            return false;
        }
        JsonObject rotation = cube.getAsJsonObject("rotation");
        if (!rotation.has("angle") || !rotation.get("angle").isJsonPrimitive()) {
            return false;
        }
        try {
            // An angle that cannot be read as a number counts as rotated, so it can never make a
            // block opaque.
            return rotation.get("angle").getAsDouble() != 0.0;
        } catch (RuntimeException exception) {
            return true;
        }
    }

    private static final int GRID = 16;

    /**
     * Voxel x spans [x, x + 1), and only voxels wholly inside the element are filled: lo 0.5 and
     * hi 15.5 fill 1..14. Bounds are clamped to 0..16, so an element entirely outside the block
     * fills nothing and indices stay in range.
     */
    private static void fill(boolean[] grid, double[] lo, double[] hi) {
        // Small tolerance so coordinates a hair off the grid still cover their voxel.
        int x0 = (int) Math.ceil(Math.max(0, lo[0]) - 1e-6), x1 = (int) Math.floor(Math.min(GRID, hi[0]) + 1e-6);
        int y0 = (int) Math.ceil(Math.max(0, lo[1]) - 1e-6), y1 = (int) Math.floor(Math.min(GRID, hi[1]) + 1e-6);
        int z0 = (int) Math.ceil(Math.max(0, lo[2]) - 1e-6), z1 = (int) Math.floor(Math.min(GRID, hi[2]) + 1e-6);
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                for (int z = z0; z < z1; z++) {
                    // Index layout is x-major, z-minor.
                    grid[(x * GRID + y) * GRID + z] = true;
                }
            }
        }
    }

    /**
     * Returns null unless the value is exactly three finite numbers. The caller then skips the
     * element, and it does not count.
     */
    private static double[] vector(JsonObject cube, String key) {
        if (!cube.has(key) || !cube.get(key).isJsonArray()) {
            return null;
        }
        JsonArray array = cube.getAsJsonArray(key);
        if (array.size() != 3) {
            return null;
        }
        double[] values = new double[3];
        for (int i = 0; i < 3; i++) {
            JsonElement value = array.get(i);
            // isNumber rejects numeric strings such as "8", which getAsDouble would otherwise
            // accept.
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
                return null;
            }
            values[i] = value.getAsDouble();
            if (!Double.isFinite(values[i])) {
                return null;
            }
        }
        return values;
    }
}

/*
 * Turns content JSON files into item, block-drop and mob definitions. parse reads the file and
 * hands its top-level object to a per-type builder; small helpers read text, numbers, nested
 * objects, string lists and string maps, treating a missing key and JSON null alike as absent. Any
 * runtime error raised while building, from Gson or from these helpers, is rethrown as an
 * IllegalArgumentException carrying the file name. For mobs, a missing width or height is measured
 * from the GeckoLib model file under the content root's geo folder.
 */
package com.valreria.customitems;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Reads content JSON, whose keys are the record component names. Missing values are left to the
 * records' fallbacks; a missing id, an unknown type or malformed JSON is an error naming the file.
 */
public final class JsonParsers {
    private JsonParsers() {
    }

    public static CustomItemDefinition parseItem(Path path) throws IOException {
        // Numbers left absent become NaN, which records "unset"; id and type are the only required
        // keys.
        return parse(path, json -> {
            String id = required(json, "id");
            ContentKind type = kind(required(json, "type"));
            // stackSize defaults to 1 for tools and armor and to 64 otherwise; dropSelf is true
            // unless the key is present.
            return new CustomItemDefinition(id, type, text(json, "displayName"), text(json, "texture"), text(json, "model"),
                    integer(json, "stackSize", type.isTool() || type.isArmor() ? 1 : 64), integer(json, "durability", 0),
                    number(json, "attackDamage", Double.NaN), number(json, "attackSpeed", Double.NaN),
                    number(json, "miningSpeed", Double.NaN), number(json, "armor", Double.NaN),
                    number(json, "toughness", Double.NaN), number(json, "knockbackResistance", Double.NaN),
                    text(json, "armorTexture"), number(json, "hardness", Double.NaN), number(json, "resistance", Double.NaN),
                    integer(json, "lightLevel", 0), !json.has("dropSelf") || json.get("dropSelf").getAsBoolean(),
                    text(json, "rarity"), text(json, "renderer"), geo(object(json, "geo")),
                    dripstone(object(json, "dripstone")), recipe(object(json, "recipe")), shape(object(json, "shape")), null);
        });
    }

    public static DropRule parseDrop(Path path) throws IOException {
        // amount defaults to 1 and chance to 100.0, that is every time.
        return parse(path, json -> new DropRule(required(json, "block"), required(json, "drop"),
                integer(json, "amount", 1), number(json, "chance", 100.0D)));
    }

    /** A mob without width or height takes them from its geo model's cubes, 16 model units to a block. */
    public static CustomMobDefinition parseMob(Path path, Path root) throws IOException {
        return parse(path, json -> {
            String id = required(json, "id");
            GeoRenderDefinition geo = geo(object(json, "geo"));
            double width = number(json, "width", Double.NaN);
            double height = number(json, "height", Double.NaN);
            // The model is read only when one of the two is missing, and only the missing value is
            // replaced; with no geo section the model is "" and both stay NaN.
            if (Double.isNaN(width) || Double.isNaN(height)) {
                double[] size = modelSize(root, geo == null ? "" : geo.model());
                width = Double.isNaN(width) ? size[0] : width;
                height = Double.isNaN(height) ? size[1] : height;
            }
            List<MobDropRule> drops = new ArrayList<>();
            JsonElement dropArray = json.get("drops");
            // Each array entry must be an object with an "item"; a missing array gives an empty
            // list.
            if (dropArray != null && !dropArray.isJsonNull()) {
                for (JsonElement element : dropArray.getAsJsonArray()) {
                    JsonObject drop = element.getAsJsonObject();
                    drops.add(new MobDropRule(required(drop, "item"), integer(drop, "amount", 1), number(drop, "chance", 100.0D)));
                }
            }
            JsonObject spawn = object(json, "spawn");
            // With no spawn object the mob gets no spawn rule; otherwise chance defaults to 10,
            // groupMin to 1, groupMax to 2 and maxNearby to 2.
            return new CustomMobDefinition(id, text(json, "displayName"), number(json, "health", Double.NaN),
                    number(json, "attackDamage", Double.NaN), number(json, "movementSpeed", Double.NaN),
                    number(json, "followRange", Double.NaN), number(json, "knockbackResistance", Double.NaN),
                    width, height, text(json, "spawnEggTexture"), geo, drops,
                    spawn == null ? null : new MobSpawnRule(strings(spawn, "biomes"), number(spawn, "chance", 10.0D),
                            integer(spawn, "groupMin", 1), integer(spawn, "groupMax", 2), integer(spawn, "maxNearby", 2)));
        });
    }

    private static <T> T parse(Path path, Function<JsonObject, T> parser) throws IOException {
        // IOExceptions from reading pass through unchanged; only failures while parsing and
        // building get the file name added.
        String text = Files.readString(path);
        try {
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) {
                throw new IllegalArgumentException("not a JSON object");
            }
            return parser.apply(element.getAsJsonObject());
        } catch (RuntimeException exception) {
            // E.g. a file sword.json without an id fails with the message: missing "id" in
            // sword.json.
            throw new IllegalArgumentException(exception.getMessage() + " in " + path.getFileName(), exception);
        }
    }

    private static ContentKind kind(String type) {
        try {
            // Locale.ROOT keeps the upper-casing independent of the default locale, so "pickaxe"
            // maps to PICKAXE everywhere.
            return ContentKind.valueOf(type.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            // Replaces the enum's own message with one naming the JSON value.
            throw new IllegalArgumentException("unknown type \"" + type + "\"");
        }
    }

    /** Width (the larger of x and z) and height in blocks of the first geometry's cubes; NaN when unknown. */
    private static double[] modelSize(Path root, String model) {
        // Bounds start inverted so that a model with no cubes leaves min above max, which is
        // reported as NaN further down.
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        try {
            Path geoRoot = root.resolve("geo").toAbsolutePath().normalize();
            Path file = geoRoot.resolve(model.replace('\\', '/')).normalize();
            // The model path is normalized inside geo/; a blank path, or one that normalizes
            // outside that folder, is not read and gives NaN.
            if (!model.isBlank() && file.startsWith(geoRoot) && Files.isRegularFile(file)) {
                JsonObject geometry = JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                        .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
                // Only the first geometry counts; bones without cubes are skipped.
                for (JsonElement bone : geometry.getAsJsonArray("bones")) {
                    JsonArray cubes = bone.getAsJsonObject().getAsJsonArray("cubes");
                    for (JsonElement cube : cubes == null ? new JsonArray() : cubes) {
                        JsonArray origin = cube.getAsJsonObject().getAsJsonArray("origin");
                        JsonArray size = cube.getAsJsonObject().getAsJsonArray("size");
                        for (int axis = 0; axis < 3; axis++) {
                            double from = origin.get(axis).getAsDouble();
                            double to = from + size.get(axis).getAsDouble();
                            // Taking the smaller and larger of origin and origin plus size keeps
                            // negative sizes correct.
                            min[axis] = Math.min(min[axis], Math.min(from, to));
                            max[axis] = Math.max(max[axis], Math.max(from, to));
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException unreadable) {
            return new double[] {Double.NaN, Double.NaN};
        }
        if (min[0] > max[0]) {
            return new double[] {Double.NaN, Double.NaN};
        }
        // E.g. a single cube with origin [-8, 0, -4] and size [16, 24, 8] spans 16 in x, 8 in z
        // and 24 in y, giving width 1.0 and height 1.5.
        return new double[] {Math.max(max[0] - min[0], max[2] - min[2]) / 16.0D, (max[1] - min[1]) / 16.0D};
    }

    private static GeoRenderDefinition geo(JsonObject json) {
        if (json == null) {
            return null;
        }
        // Missing geo keys become "" rather than null, which GeoRenderDefinition reads as unset.
        Function<String, String> value = key -> Objects.requireNonNullElse(text(json, key), "");
        return new GeoRenderDefinition(value.apply("model"), value.apply("texture"), value.apply("animation"),
                value.apply("idleAnimation"), value.apply("walkAnimation"), value.apply("attackAnimation"),
                value.apply("deathAnimation"));
    }

    private static DripstoneDefinition dripstone(JsonObject json) {
        return json == null ? null
                : new DripstoneDefinition(text(json, "texturePrefix"), text(json, "itemTexture"), stringMap(json, "parts"));
    }

    private static RecipeDefinition recipe(JsonObject json) {
        return json == null ? null : new RecipeDefinition(text(json, "type"), strings(json, "pattern"),
                stringMap(json, "keys"), strings(json, "ingredients"), integer(json, "count", 1));
    }

    private static BlockShapeOverride shape(JsonObject json) {
        if (json == null) {
            return null;
        }
        JsonElement opaque = json.get("opaque");
        String hitbox = text(json, "hitbox");
        JsonElement box = json.get("box");
        double[] numbers = null;
        if (box != null && !box.isJsonNull()) {
            JsonArray array = box.getAsJsonArray();
            numbers = new double[array.size()];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = array.get(i).getAsDouble();
            }
        }
        // opaque stays null when absent, so the override can tell "unset" apart from false. The
        // hitbox is trimmed and upper-cased to the enum; an unknown name throws inside valueOf and
        // is reported with the file name. box is copied at whatever length it has.
        return new BlockShapeOverride(opaque == null || opaque.isJsonNull() ? null : opaque.getAsBoolean(),
                hitbox == null ? null : BlockShapeOverride.HitboxMode.valueOf(hitbox.trim().toUpperCase(Locale.ROOT)),
                numbers);
    }

    private static String text(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String required(JsonObject json, String key) {
        String value = text(json, key);
        // A blank value counts as missing; the value returned is trimmed.
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("missing \"" + key + "\"");
        }
        return value.trim();
    }

    private static double number(JsonObject json, String key, double fallback) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? fallback : element.getAsDouble();
    }

    private static int integer(JsonObject json, String key, int fallback) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? fallback : element.getAsInt();
    }

    private static JsonObject object(JsonObject json, String key) {
        JsonElement element = json.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (!element.isJsonObject()) {
            // A present value that is not an object is an error rather than being ignored.
            throw new IllegalArgumentException("\"" + key + "\" must be an object");
        }
        return element.getAsJsonObject();
    }

    private static List<String> strings(JsonObject json, String key) {
        JsonElement element = json.get(key);
        List<String> values = new ArrayList<>();
        if (element != null && !element.isJsonNull()) {
            element.getAsJsonArray().forEach(value -> values.add(value.getAsString()));
        }
        // Gives an immutable list, empty when the key is missing.
        return List.copyOf(values);
    }

    private static Map<String, String> stringMap(JsonObject json, String key) {
        JsonObject object = object(json, key);
        Map<String, String> values = new LinkedHashMap<>();
        if (object != null) {
            object.entrySet().forEach(entry -> values.put(entry.getKey(), entry.getValue().getAsString()));
        }
        // Keeps the JSON key order; each value must be readable as a string.
        return values;
    }
}

// Stand-in for GeckoLib's GeckoLibResources: models and animations loaded from resource packs.
package software.bernie.geckolib.cache;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.class_2960;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.object.BakedAnimations;

public final class GeckoLibResources {
    private static Map<class_2960, BakedGeoModel> models = Map.of();
    private static Map<class_2960, BakedAnimations> animations = Map.of();

    private GeckoLibResources() {
    }

    public static Map<class_2960, BakedGeoModel> getBakedModels() {
        return models;
    }

    public static Map<class_2960, BakedAnimations> getBakedAnimations() {
        return animations;
    }

    /**
     * Host only (the client's resource reload): reads assets/NS/geckolib/models/PATH.geo.json and
     * assets/NS/geckolib/animations/PATH.animation.json under each pack root as id NS:PATH; a later
     * root wins.
     */
    public static void reload(List<Path> packRoots) {
        Map<class_2960, BakedGeoModel> newModels = new HashMap<>();
        Map<class_2960, BakedAnimations> newAnimations = new HashMap<>();
        for (Path root : packRoots) {
            load(root, "models", ".geo.json", GeckoLibResources::bakeModel, newModels);
            load(root, "animations", ".animation.json", GeckoLibResources::bakeAnimations, newAnimations);
        }
        models = Map.copyOf(newModels);
        animations = Map.copyOf(newAnimations);
    }

    private static <V> void load(Path root, String kind, String suffix, Function<JsonObject, V> baker, Map<class_2960, V> into) {
        Path assets = root.resolve("assets");
        if (!Files.isDirectory(assets)) return;
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path namespace : namespaces.toList()) {
                Path dir = namespace.resolve("geckolib").resolve(kind);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : files.filter(f -> f.getFileName().toString().endsWith(suffix)).toList()) {
                        String path = dir.relativize(file).toString().replace('\\', '/');
                        path = path.substring(0, path.length() - suffix.length());
                        into.put(class_2960.method_60655(namespace.getFileName().toString(), path),
                            baker.apply(JsonParser.parseString(Files.readString(file)).getAsJsonObject()));
                    }
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Keeps only bone names and their parent links, while GeckoLib also bakes each bone's cubes,
     * pivot and rotation.
     */
    private static BakedGeoModel bakeModel(JsonObject json) {
        Map<String, GeoBone> bones = new LinkedHashMap<>();
        Map<String, String> parents = new HashMap<>();
        for (JsonElement geometry : json.getAsJsonArray("minecraft:geometry")) {
            JsonObject object = geometry.getAsJsonObject();
            if (!object.has("bones")) continue;
            for (JsonElement element : object.getAsJsonArray("bones")) {
                JsonObject bone = element.getAsJsonObject();
                String name = bone.get("name").getAsString();
                bones.put(name, new GeoBone(name));
                if (bone.has("parent")) parents.put(name, bone.get("parent").getAsString());
            }
        }
        List<GeoBone> top = new ArrayList<>();
        bones.forEach((name, bone) -> {
            GeoBone parent = bones.get(parents.get(name));
            if (parent == null) top.add(bone);
            else parent.getChildBones().add(bone);
        });
        return new BakedGeoModel(top);
    }

    /**
     * Keeps each animation's raw JSON by name, while GeckoLib parses it into keyframed animations.
     */
    private static BakedAnimations bakeAnimations(JsonObject json) {
        Map<String, JsonObject> named = new LinkedHashMap<>();
        if (json.has("animations")) {
            json.getAsJsonObject("animations").entrySet()
                .forEach(entry -> named.put(entry.getKey(), entry.getValue().getAsJsonObject()));
        }
        return new BakedAnimations(named);
    }
}

/*
 * Builds a client resource pack for the registered custom items and mobs in a staging folder, then
 * swaps it in place of the current pack. write hands generate, plus an optional finalizer, to
 * replaceAtomically. replaceAtomically clears leftovers from an interrupted run, lets the writer
 * fill the staging folder, moves the old pack to a backup and moves the staging folder into its
 * place, rolling back if either move fails. generate writes pack.mcmeta and the armor equipment
 * layers, then textures, models, blockstates and item definitions for each item, then GeckoLib
 * assets and spawn egg icons for each mob. Content paths go through resolveInside, and PNGs pass
 * PngSafety.validate before they are copied.
 */
package com.valreria.customitems;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.class_1792;
import net.minecraft.class_7923;

/**
 * Holds only static members and has a private constructor, so it is never instantiated.
 */
public final class ResourcePackGenerator {
    /**
     * Pretty printing makes every generated JSON file indented.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Caps how many pixels averageVisibleColor reads. A 64x64 texture (4096 pixels) is read in
     * full, while a 256x256 one is read at 4096 evenly spread points out of 65536.
     */
    static final int MAX_COLOR_SAMPLES = 4096;
    /**
     * Appended to the pack folder's name to make a sibling staging folder. recoverInterruptedSwap
     * finds leftovers from earlier runs by this name, so it must stay the same between runs.
     */
    private static final String STAGING_SUFFIX = ".itemweaver-staging";
    /**
     * Sibling folder name that holds the previous pack during the swap. A folder left under this
     * name means a run stopped mid-swap.
     */
    private static final String BACKUP_SUFFIX = ".itemweaver-backup";

    private ResourcePackGenerator() {
    }

    /**
     * Uses a finalizer that does nothing, so the staging folder holds only what generate writes.
     */
    public static boolean write(Path root, Path pack, Map<String, CustomItemDefinition> definitions, Map<String, CustomMobDefinition> mobs) {
        return write(root, pack, definitions, mobs, staging -> {
        });
    }

    /**
     * Returns true once the new pack is in place. An IOException is logged and gives false, with
     * the old pack kept or restored. A RuntimeException leaves through replaceAtomically after the
     * staging folder is removed, because only IOException is caught here.
     */
    public static boolean write(Path root, Path pack, Map<String, CustomItemDefinition> definitions, Map<String, CustomMobDefinition> mobs, StagingFinalizer finalizer) {
        try {
            // Both steps run on the staging folder before the swap, so the finalizer can add or
            // change files and its failure also cancels the swap.
            replaceAtomically(pack, staging -> {
                generate(root, staging, definitions, mobs);
                finalizer.finish(staging);
            });
            return true;
        } catch (IOException ex) {
            ValreriaItemMod.LOGGER.warn("Failed to write generated ItemWeaver resource pack", ex);
            return false;
        }
    }

    /**
     * Here pack is the staging folder. Every path below is built inside it under
     * assets/valreria_item.
     */
    private static void generate(Path root, Path pack, Map<String, CustomItemDefinition> definitions, Map<String, CustomMobDefinition> mobs) throws IOException {
        Path assetsRoot = pack.resolve("assets").resolve("valreria_item");
        Path itemModelRoot = assetsRoot.resolve("models").resolve("item");
        Path itemDefinitionRoot = assetsRoot.resolve("items");
        Path blockModelRoot = assetsRoot.resolve("models").resolve("block");
        Path blockstateRoot = assetsRoot.resolve("blockstates");
        Path itemTextureRoot = assetsRoot.resolve("textures").resolve("item");
        Path blockTextureRoot = assetsRoot.resolve("textures").resolve("block");
        Path equipmentAssetRoot = assetsRoot.resolve("equipment");
        Path equipmentTextureRoot = assetsRoot.resolve("textures").resolve("entity").resolve("equipment");
        Path geoRoot = assetsRoot.resolve("geckolib").resolve("models");
        Path animationRoot = assetsRoot.resolve("geckolib").resolve("animations");
        Path mobTextureRoot = assetsRoot.resolve("textures").resolve("mobs");
        // Shared by armor layer and spawn egg icon generation, so a texture used by both is
        // decoded and averaged once per run. Keys are absolute normalized paths.
        Map<Path, Color> colorCache = new HashMap<>();

        // All asset folders are created up front, so the pack holds them even when nothing is
        // written into some of them.
        Files.createDirectories(itemModelRoot);
        Files.createDirectories(itemDefinitionRoot);
        Files.createDirectories(blockModelRoot);
        Files.createDirectories(blockstateRoot);
        Files.createDirectories(itemTextureRoot);
        Files.createDirectories(blockTextureRoot);
        Files.createDirectories(equipmentAssetRoot);
        Files.createDirectories(equipmentTextureRoot);
        Files.createDirectories(geoRoot);
        Files.createDirectories(animationRoot);
        Files.createDirectories(mobTextureRoot);

        // writePackMetadata also creates the pack folder itself, which replaceAtomically later
        // requires to exist.
        writePackMetadata(pack);
        // Armor layers come from the content manager's assignments, not from the definitions map,
        // so they are written even when that map is empty.
        copyAssignedArmorLayers(root, equipmentAssetRoot, equipmentTextureRoot, colorCache);

        for (CustomItemDefinition definition : definitions.values()) {
            // A definition with no registered item gets no assets and no warning.
            class_1792 item = CustomContentManager.itemForContentId(definition.id()).orElse(null);
            if (item == null) {
                continue;
            }

            // The item's registry path names every model, blockstate and item definition file for
            // it. The texture file name comes separately from the definition's texture path.
            var itemId = class_7923.field_41178.method_10221(item);
            String itemPath = itemId.method_12832();
            String textureName = textureName(definition);
            // Null when the texture is blank or resolves outside textures/. The warning below
            // covers only the second case, because a blank path is allowed.
            Path sourceTexture = resolveInside(root.resolve("textures"), definition.texture()).orElse(null);
            if (sourceTexture == null && definition.texture() != null && !definition.texture().isBlank()) {
                ValreriaItemMod.LOGGER.warn("Texture path {} for {} is outside textures folder; using generated model path only", definition.texture(), definition.id());
            }

            // Dripstone is tested first, so when isDripstone is true the generic block branch is
            // never reached.
            if (definition.type().isDripstone()) {
                writeDripstone(root, definition, itemPath, blockTextureRoot, blockModelRoot, blockstateRoot, itemModelRoot);
            } else if (definition.type().isBlock()) {
                // The texture is copied only if the file exists. The models below are still
                // written and point at textureName, so a missing file shows up as a missing
                // texture in game.
                if (sourceTexture != null && Files.isRegularFile(sourceTexture)) {
                    Path targetTexture = blockTextureRoot.resolve(textureName + ".png");
                    Files.createDirectories(targetTexture.getParent());
                    copyValidatedPng(sourceTexture, targetTexture);
                }

                Path blockModelTarget = blockModelRoot.resolve(itemPath + ".json");
                // A valid custom model replaces only the cube_all block model. The blockstate and
                // block item model are always generated, and both point at block/<itemPath>.
                if (!copyCustomModel(root, definition, blockModelTarget)) {
                    Files.writeString(blockModelTarget, GSON.toJson(blockModel(itemPath, textureName)));
                }
                Files.writeString(blockstateRoot.resolve(itemPath + ".json"), GSON.toJson(blockstateModel(itemPath)));
                Files.writeString(itemModelRoot.resolve(itemPath + ".json"), GSON.toJson(blockItemModel(itemPath)));
            } else {
                if (sourceTexture != null && Files.isRegularFile(sourceTexture)) {
                    Path targetTexture = itemTextureRoot.resolve(textureName + ".png");
                    Files.createDirectories(targetTexture.getParent());
                    copyValidatedPng(sourceTexture, targetTexture);
                }

                Path itemModelTarget = itemModelRoot.resolve(itemPath + ".json");
                // GeckoLib armor never uses a custom model and always gets the generated flat
                // icon. Otherwise a valid custom model is used and the generated one is written
                // only as a fallback.
                if (!flatArmorIcon(definition) && copyCustomModel(root, definition, itemModelTarget)) {
                    // The copied custom model is used as is.
                } else {
                    Files.writeString(itemModelTarget, GSON.toJson(itemModel(definition, textureName)));
                }
            }

            // GeckoLib armor gets a plain model definition here because it shows a flat icon, but
            // its geo, animation and texture assets are still copied just below.
            writeItemDefinition(itemDefinitionRoot, itemPath, definition.usesGeckoRenderer() && !flatArmorIcon(definition));
            if (definition.usesGeckoRenderer()) {
                copyGeckoAssets(root, definition, geoRoot, animationRoot, itemTextureRoot);
            }
        }

        for (CustomMobDefinition mob : mobs.values()) {
            // Mobs whose entity type is not registered are skipped silently. writeMobSpawnIcon
            // repeats this lookup for its own use.
            if (CustomContentManager.entityTypeForContentId(mob.id()).isEmpty()) {
                continue;
            }
            // Mob textures keep their relative path under textures/, while GeckoLib item textures
            // go under textures/item.
            copyMobAssets(root, mob, geoRoot, animationRoot, assetsRoot.resolve("textures"));
            writeMobSpawnIcon(root, mob, itemModelRoot, itemDefinitionRoot, itemTextureRoot, colorCache);
        }
    }

    /**
     * Writes the {@code assets/valreria_item/items/<path>.json} client item
     * definition: a {@code minecraft:special} model backed by
     * {@code geckolib:geckolib} for GeckoLib-rendered items, or a plain
     * {@code minecraft:model} reference otherwise.
     */
    private static void writeItemDefinition(Path itemDefinitionRoot, String itemPath, boolean gecko) throws IOException {
        JsonObject definition = new JsonObject();
        JsonObject model = new JsonObject();
        if (gecko) {
            model.addProperty("type", "minecraft:special");
            // The base points at the item model this run writes for the same path, and the special
            // model hands rendering to GeckoLib.
            model.addProperty("base", "valreria_item:item/" + itemPath);
            JsonObject special = new JsonObject();
            special.addProperty("type", "geckolib:geckolib");
            model.add("model", special);
        } else {
            model.addProperty("type", "minecraft:model");
            model.addProperty("model", "valreria_item:item/" + itemPath);
        }
        definition.add("model", model);
        Path target = itemDefinitionRoot.resolve(itemPath + ".json");
        Files.createDirectories(target.getParent());
        Files.writeString(target, GSON.toJson(definition));
    }

    /**
     * The four steps run one after another without early exit, so a missing model still leads to
     * the texture copy and the UV check. Only the model gets the extra missing-model warning.
     */
    private static void copyMobAssets(Path contentRoot, CustomMobDefinition mob, Path geoRoot, Path animationRoot, Path texturesRoot) throws IOException {
        GeoRenderDefinition geo = mob.geo();
        copyRequiredJson(contentRoot.resolve("geo"), geo.model(), geoRoot, "GeckoLib mob model", mob.id());
        copyOptionalJson(contentRoot.resolve("animations"), geo.animation(), animationRoot, "GeckoLib mob animation", mob.id());
        copyMobTexture(contentRoot, geo.texture(), texturesRoot, mob.id());
        warnOnUvMismatch(contentRoot, geo, mob.id());
    }

    /**
     * Warns when the texture's aspect ratio does not match the geo model's
     * declared texture_width/texture_height, since the UVs would then render
     * scrambled.
     */
    private static void warnOnUvMismatch(Path contentRoot, GeoRenderDefinition geo, String contentId) {
        // Any parse, type or validation error is swallowed, so a malformed geo file never stops
        // pack generation.
        try {
            Path geoFile = resolveInside(contentRoot.resolve("geo"), geo.model()).orElse(null);
            Path textureFile = resolveInside(contentRoot.resolve("textures"), geo.texture()).orElse(null);
            // Returns silently when either file is missing or escapes its folder, because the copy
            // steps already warn for those cases.
            if (geoFile == null || textureFile == null || !Files.isRegularFile(geoFile) || !Files.isRegularFile(textureFile)) {
                return;
            }
            JsonObject root = JsonParser.parseString(Files.readString(geoFile)).getAsJsonObject();
            JsonArray geometries = root.getAsJsonArray("minecraft:geometry");
            if (geometries == null || geometries.isEmpty()) {
                return;
            }
            // Only the first geometry's description is checked. A non-object element throws and is
            // swallowed.
            JsonObject description = geometries.get(0).getAsJsonObject().getAsJsonObject("description");
            if (description == null || !description.has("texture_width") || !description.has("texture_height")) {
                return;
            }
            int declaredWidth = description.get("texture_width").getAsInt();
            int declaredHeight = description.get("texture_height").getAsInt();
            if (declaredWidth <= 0 || declaredHeight <= 0) {
                return;
            }
            PngSafety.Dimensions dimensions = PngSafety.validate(textureFile);
            // Compare aspect ratios by cross-multiplication to avoid float math.
            if ((long) dimensions.width() * declaredHeight != (long) dimensions.height() * declaredWidth) {
                ValreriaItemMod.LOGGER.warn("Texture {} is {}x{}, but geo model {} declares texture_width/texture_height {}x{}. The aspect ratio does not match, so UVs for {} will look scrambled. Re-export the texture from Blockbench or fix texture_width/texture_height.", geo.texture(), dimensions.width(), dimensions.height(), geo.model(), declaredWidth, declaredHeight, contentId);
            }
        } catch (Exception ignored) {
            // The UV check is best-effort only.
        }
    }

    /**
     * The source is checked against the content textures folder, and the target is rebuilt from
     * the same relative path under the output textures root. For example, mobs/wolf.png lands at
     * textures/mobs/wolf.png.
     */
    private static void copyMobTexture(Path contentRoot, String relativePath, Path texturesRoot, String contentId) throws IOException {
        Path source = resolveInside(contentRoot.resolve("textures"), relativePath).orElse(null);
        if (source == null || !Files.isRegularFile(source)) {
            ValreriaItemMod.LOGGER.warn("GeckoLib mob texture {} for {} is missing or outside textures folder", relativePath, contentId);
            return;
        }
        Path normalizedTexturesRoot = texturesRoot.normalize();
        Path target = normalizedTexturesRoot.resolve(relativePath.replace('\\', '/')).normalize();
        // The source check guards only the input side, so the output side is checked again against
        // the output root before anything is written.
        if (!target.startsWith(normalizedTexturesRoot)) {
            ValreriaItemMod.LOGGER.warn("GeckoLib mob texture {} for {} escapes output folder", relativePath, contentId);
            return;
        }
        Files.createDirectories(target.getParent());
        copyValidatedPng(source, target);
    }

    /**
     * Spawn eggs get a flat item model, using the mob's custom spawn egg
     * texture or a generated icon tinted from the mob's texture.
     */
    private static void writeMobSpawnIcon(Path contentRoot, CustomMobDefinition mob, Path itemModelRoot, Path itemDefinitionRoot, Path itemTextureRoot, Map<Path, Color> colorCache) throws IOException {
        var type = CustomContentManager.entityTypeForContentId(mob.id()).orElse(null);
        if (type == null) {
            return;
        }
        // The entity's registry path picks the spawn item. Mobs without a spawn item get no icon.
        String slot = class_7923.field_41177.method_10221(type).method_12832();
        class_1792 spawnItem = ValreriaMobs.spawnItemForSlot(slot);
        if (spawnItem == null) {
            return;
        }
        String eggPath = class_7923.field_41178.method_10221(spawnItem).method_12832();
        Path textureTarget = itemTextureRoot.resolve(eggPath + ".png");
        Files.createDirectories(textureTarget.getParent());
        // A valid custom spawn egg texture wins. Otherwise a tinted square is generated at the
        // same target.
        if (!copyCustomSpawnEggTexture(contentRoot, mob, textureTarget)) {
            writeGeneratedSpawnEggIcon(contentRoot, mob, textureTarget, colorCache);
        }
        Path modelTarget = itemModelRoot.resolve(eggPath + ".json");
        Files.createDirectories(modelTarget.getParent());
        // The model and the plain item definition are written whichever texture source was used,
        // both named after the spawn item's path.
        Files.writeString(modelTarget, GSON.toJson(itemIconModel(eggPath)));
        writeItemDefinition(itemDefinitionRoot, eggPath, false);
    }

    /**
     * Returns false, so the caller generates an icon, when the path is blank, missing or outside
     * textures/. A PNG that fails validation throws instead.
     */
    private static boolean copyCustomSpawnEggTexture(Path contentRoot, CustomMobDefinition mob, Path textureTarget) throws IOException {
        String spawnEggTexture = mob.spawnEggTexture();
        if (spawnEggTexture == null || spawnEggTexture.isBlank()) {
            return false;
        }

        Path source = resolveInside(contentRoot.resolve("textures"), spawnEggTexture).orElse(null);
        if (source == null || !Files.isRegularFile(source)) {
            ValreriaItemMod.LOGGER.warn("spawnEggTexture {} for {} is missing or outside textures folder; using generated icon", spawnEggTexture, mob.id());
            return false;
        }
        copyValidatedPng(source, textureTarget);
        return true;
    }

    private static void writeGeneratedSpawnEggIcon(Path contentRoot, CustomMobDefinition mob, Path textureTarget, Map<Path, Color> colorCache) throws IOException {
        Color color = mobIconColor(contentRoot, mob.geo().texture(), colorCache);
        // The icon is 16x16 with a 10x10 inner square from (3,3) to (12,12) mixed 30% toward
        // white. The fallback purple (112,65,202) gives an inner color of (154,122,217) after
        // truncation.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        paintRect(image, 0, 0, 16, 16, color);
        paintRect(image, 3, 3, 10, 10, mix(color, Color.WHITE, 0.3D));
        ImageIO.write(image, "png", textureTarget.toFile());
    }

    /**
     * Average color of the mob's texture, used to tint a generated spawn egg
     * icon. Missing or unreadable textures fall back to a neutral purple.
     */
    private static Color mobIconColor(Path contentRoot, String textureRelativePath, Map<Path, Color> colorCache) {
        // Only IOException falls back to purple. Any other exception from reading the texture
        // reaches the caller.
        try {
            Path path = resolveInside(contentRoot.resolve("textures"), textureRelativePath).orElse(null);
            if (path != null && Files.isRegularFile(path)) {
                return cachedAverageVisibleColor(path, colorCache);
            }
        } catch (IOException ignored) {
            // Fall back to the neutral tint below.
        }
        return new Color(112, 65, 202);
    }

    /**
     * Flat icon model whose single layer is item/<texturePath>, used for spawn eggs.
     */
    private static JsonObject itemIconModel(String texturePath) {
        JsonObject json = new JsonObject();
        json.addProperty("parent", "minecraft:item/generated");
        JsonObject textures = new JsonObject();
        textures.addProperty("layer0", "valreria_item:item/" + texturePath);
        json.add("textures", textures);
        return json;
    }

    /**
     * The model is required and the animation optional. The texture is copied under textures/item
     * with its relative path kept.
     */
    private static void copyGeckoAssets(Path contentRoot, CustomItemDefinition definition, Path geoRoot, Path animationRoot, Path itemTextureRoot) throws IOException {
        GeoRenderDefinition geo = definition.geo();
        copyRequiredJson(contentRoot.resolve("geo"), geo.model(), geoRoot, "GeckoLib model", definition.id());
        copyOptionalJson(contentRoot.resolve("animations"), geo.animation(), animationRoot, "GeckoLib animation", definition.id());

        Path texture = resolveInside(contentRoot.resolve("textures"), geo.texture()).orElse(null);
        if (texture != null && Files.isRegularFile(texture)) {
            // The .png is stripped and then added back, so swords/blade.png and swords/blade both
            // become textures/item/swords/blade.png.
            String textureName = removeExtension(geo.texture(), ".png");
            Path target = itemTextureRoot.resolve(textureName + ".png");
            Files.createDirectories(target.getParent());
            copyValidatedPng(texture, target);
            // The UV check runs only when the texture was actually copied.
            warnOnUvMismatch(contentRoot, geo, definition.id());
        } else {
            ValreriaItemMod.LOGGER.warn("GeckoLib texture {} for {} is missing or outside textures folder", geo.texture(), definition.id());
        }
    }

    /**
     * Wraps copyOptionalJson and only adds a louder warning on failure. It never throws for
     * missing or invalid input.
     */
    private static void copyRequiredJson(Path sourceRoot, String relativePath, Path targetRoot, String label, String contentId) throws IOException {
        if (!copyOptionalJson(sourceRoot, relativePath, targetRoot, label, contentId)) {
            ValreriaItemMod.LOGGER.warn("{} {} for {} is missing or invalid; GeckoLib render will show missing model", label, relativePath, contentId);
        }
    }

    /**
     * Returns true only when the file was written. A blank path returns false without a warning,
     * which lets optional animations be left out.
     */
    private static boolean copyOptionalJson(Path sourceRoot, String relativePath, Path targetRoot, String label, String contentId) throws IOException {
        if (relativePath == null || relativePath.isBlank()) {
            return false;
        }
        Path source = resolveInside(sourceRoot, relativePath).orElse(null);
        if (source == null || !Files.isRegularFile(source)) {
            ValreriaItemMod.LOGGER.warn("{} {} for {} is missing or outside content folder", label, relativePath, contentId);
            return false;
        }
        String json = Files.readString(source);
        try {
            // Parsing only confirms the text is syntactically valid JSON. The original text is
            // written unchanged, not the parsed tree.
            JsonParser.parseString(json);
        } catch (RuntimeException ex) {
            ValreriaItemMod.LOGGER.warn("{} {} for {} is invalid JSON", label, relativePath, contentId);
            return false;
        }
        // Backslashes become slashes, so Windows-style relative paths map into the same output
        // subfolders.
        Path target = targetRoot.resolve(relativePath.replace('\\', '/')).normalize();
        if (!target.startsWith(targetRoot.normalize())) {
            ValreriaItemMod.LOGGER.warn("{} {} for {} escapes output folder", label, relativePath, contentId);
            return false;
        }
        Files.createDirectories(target.getParent());
        Files.writeString(target, json);
        return true;
    }

    /**
     * Copies the definition's model JSON verbatim to the target the caller picked, whatever the
     * source file is named. Returns false on a blank, missing, escaping or unparseable model so
     * the caller writes a generated one.
     */
    private static boolean copyCustomModel(Path contentRoot, CustomItemDefinition definition, Path target) throws IOException {
        String model = definition.model();
        if (model == null || model.isBlank()) {
            return false;
        }
        Path modelsRoot = contentRoot.resolve("models").normalize();
        Path source = resolveInside(modelsRoot, model).orElse(null);
        if (source == null || !Files.isRegularFile(source)) {
            ValreriaItemMod.LOGGER.warn("Custom model {} for {} is missing or outside models folder; using generated model", model, definition.id());
            return false;
        }

        String json = Files.readString(source);
        try {
            JsonParser.parseString(json);
        } catch (RuntimeException ex) {
            ValreriaItemMod.LOGGER.warn("Custom model {} for {} is invalid JSON; using generated model", model, definition.id());
            return false;
        }

        Files.createDirectories(target.getParent());
        Files.writeString(target, json);
        return true;
    }

    /**
     * With root /c/textures, a/../b.png gives /c/textures/b.png and is accepted, while ../x.png
     * gives /c/x.png and is rejected. Path.startsWith compares whole name elements, so
     * /c/textures2 does not count as inside.
     */
    private static Optional<Path> resolveInside(Path root, String child) {
        if (child == null || child.isBlank()) {
            return Optional.empty();
        }
        Path normalizedRoot = root.toAbsolutePath().normalize();
        Path resolved = normalizedRoot.resolve(child.replace('\\', '/')).normalize();
        return resolved.startsWith(normalizedRoot) ? Optional.of(resolved) : Optional.empty();
    }

    /**
     * Each assignment maps an armor texture name to a material path. Layer 1 goes to humanoid/ and
     * layer 2 to humanoid_leggings/, both named <material>.png, next to an equipment JSON that
     * references them.
     */
    private static void copyAssignedArmorLayers(Path contentRoot, Path equipmentAssetRoot, Path equipmentTextureRoot, Map<Path, Color> colorCache) throws IOException {
        Path humanoid = equipmentTextureRoot.resolve("humanoid");
        Path leggings = equipmentTextureRoot.resolve("humanoid_leggings");
        Files.createDirectories(humanoid);
        Files.createDirectories(leggings);
        for (Map.Entry<String, String> entry : CustomContentManager.armorTextureAssignments().entrySet()) {
            String armorTexture = entry.getKey();
            String materialPath = entry.getValue();
            // Assignments without a material path write nothing.
            if (materialPath == null || materialPath.isBlank()) {
                continue;
            }
            copyArmorLayer(contentRoot, humanoid, armorTexture + "_layer_1.png", materialPath + ".png", colorCache);
            copyArmorLayer(contentRoot, leggings, armorTexture + "_layer_2.png", materialPath + ".png", colorCache);
            Files.writeString(equipmentAssetRoot.resolve(materialPath + ".json"), GSON.toJson(equipmentAsset(materialPath)));
        }
    }

    /**
     * Both layer lists use the same texture id. The second entry is a deep copy so the two arrays
     * hold separate JsonObject instances.
     */
    private static JsonObject equipmentAsset(String materialPath) {
        JsonObject layers = new JsonObject();
        JsonObject textureEntry = new JsonObject();
        textureEntry.addProperty("texture", "valreria_item:" + materialPath);
        JsonArray humanoid = new JsonArray();
        humanoid.add(textureEntry);
        JsonArray humanoidLeggings = new JsonArray();
        humanoidLeggings.add(textureEntry.deepCopy());
        layers.add("humanoid", humanoid);
        layers.add("humanoid_leggings", humanoidLeggings);
        JsonObject asset = new JsonObject();
        asset.add("layers", layers);
        return asset;
    }

    /**
     * Fallback order: the authored layer file, then a layer generated from the armor item's
     * colors, then the bundled layer image. Each later step runs only if the earlier ones gave
     * nothing.
     */
    private static void copyArmorLayer(Path contentRoot, Path outputFolder, String sourceName, String targetName, Map<Path, Color> colorCache) throws IOException {
        Path source = contentRoot.resolve("textures").resolve("models").resolve("armor").resolve(sourceName);
        if (Files.isRegularFile(source)) {
            copyValidatedPng(source, outputFolder.resolve(targetName));
            return;
        }

        Path generated = outputFolder.resolve(targetName);
        // Strips the layer suffix to recover the armor name, so iron_layer_2.png gives iron with
        // leggings set to true.
        if (writeGeneratedArmorLayer(contentRoot, sourceName.replace("_layer_1.png", "").replace("_layer_2.png", ""), generated, sourceName.endsWith("_layer_2.png"), colorCache)) {
            ValreriaItemMod.LOGGER.warn("Missing armor layer {}, generated fallback from armor item colors", sourceName);
            return;
        }

        ValreriaItemMod.LOGGER.warn("Missing armor layer {}, using bundled ItemWeaver fallback", sourceName);
        // The bundled image is chosen by layer number. If that resource is absent, no file is
        // written for this layer.
        try (InputStream stream = ResourcePackGenerator.class.getResourceAsStream("/assets/valreria_item/textures/models/armor/valreria_layer_" + (sourceName.endsWith("_layer_2.png") ? "2" : "1") + ".png")) {
            if (stream != null) {
                Files.copy(stream, outputFolder.resolve(targetName), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Returns false on any exception, including texture read errors from dominantArmorColor, which
     * sends the caller to the bundled fallback.
     */
    private static boolean writeGeneratedArmorLayer(Path contentRoot, String armorTexture, Path target, boolean leggings, Map<Path, Color> colorCache) {
        try {
            Color color = dominantArmorColor(contentRoot, armorTexture, colorCache);
            // The canvas is 256x128. For a base of (100,100,100), the highlight (45% toward cyan)
            // is (55,169,169), the shadow is (45,45,45) and the dark shade is (25,25,25).
            BufferedImage image = new BufferedImage(256, 128, BufferedImage.TYPE_INT_ARGB);
            Color highlight = mix(color, Color.CYAN, 0.45D);
            Color shadow = mix(color, Color.BLACK, 0.55D);
            Color dark = mix(color, Color.BLACK, 0.75D);

            // Later rectangles paint over earlier ones where they overlap, so reordering these
            // calls changes the image.
            if (leggings) {
                paintRect(image, 64, 0, 32, 32, color);
                paintRect(image, 160, 0, 32, 32, color);
                paintRect(image, 68, 4, 20, 8, highlight);
                paintRect(image, 164, 4, 20, 8, highlight);
                paintRect(image, 0, 64, 64, 48, color);
                paintRect(image, 64, 64, 64, 48, color);
                paintRect(image, 128, 64, 64, 48, color);
                paintRect(image, 192, 64, 64, 48, color);
                paintRect(image, 0, 64, 8, 48, shadow);
                paintRect(image, 120, 64, 8, 48, shadow);
                paintRect(image, 128, 64, 8, 48, shadow);
                paintRect(image, 248, 64, 8, 48, shadow);
            } else {
                paintRect(image, 0, 0, 128, 32, color);
                paintRect(image, 12, 8, 48, 8, highlight);
                paintRect(image, 80, 8, 32, 8, dark);
                paintRect(image, 64, 64, 64, 32, color);
                paintRect(image, 76, 68, 40, 8, highlight);
                paintRect(image, 0, 64, 64, 48, color);
                paintRect(image, 128, 64, 64, 48, color);
                paintRect(image, 0, 0, 64, 48, color);
                paintRect(image, 192, 0, 64, 48, color);
                paintRect(image, 0, 0, 8, 48, shadow);
                paintRect(image, 248, 0, 8, 48, shadow);
            }

            ImageIO.write(image, "png", target.toFile());
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The color comes from the first armor item texture found. Names beside the armor name are
     * checked before the armors/ subfolder, each in chestplate, helmet, leggings, boots order.
     * valreria_chestplate.png is the last file tried and the purple the final fallback. Read errors
     * propagate.
     */
    private static Color dominantArmorColor(Path contentRoot, String armorTexture, Map<Path, Color> colorCache) throws IOException {
        // Candidate names are resolved directly under textures/ without the resolveInside check.
        Path textureRoot = contentRoot.resolve("textures");
        String[] candidates = new String[] {
            armorTexture + "_chestplate.png",
            armorTexture + "_helmet.png",
            armorTexture + "_leggings.png",
            armorTexture + "_boots.png",
            "armors/" + armorTexture + "_chestplate.png",
            "armors/" + armorTexture + "_helmet.png",
            "armors/" + armorTexture + "_leggings.png",
            "armors/" + armorTexture + "_boots.png",
            "valreria_chestplate.png"
        };
        // The first existing file wins, and its read errors are not caught here.
        for (String candidate : candidates) {
            Path path = textureRoot.resolve(candidate);
            if (Files.isRegularFile(path)) {
                return cachedAverageVisibleColor(path, colorCache);
            }
        }
        return new Color(112, 65, 202);
    }

    /**
     * The key is absolute and normalized, so different spellings of one file share a cache entry.
     * A failed read throws before put, so failures are never cached.
     */
    private static Color cachedAverageVisibleColor(Path path, Map<Path, Color> colorCache) throws IOException {
        Path key = path.toAbsolutePath().normalize();
        Color cached = colorCache.get(key);
        if (cached != null) {
            return cached;
        }

        Color color = averageVisibleColor(readValidatedPng(key));
        colorCache.put(key, color);
        return color;
    }

    /**
     * Averages the RGB of pixels with alpha above 32. Returns the fallback purple when no such
     * pixel is sampled, including for an image with zero pixels, where the loop never runs.
     */
    static Color averageVisibleColor(BufferedImage image) {
        long r = 0L;
        long g = 0L;
        long b = 0L;
        long count = 0L;
        int width = image.getWidth();
        int height = image.getHeight();
        long pixels = (long) width * height;
        int sampleCount = (int) Math.min(pixels, MAX_COLOR_SAMPLES);
        for (int sample = 0; sample < sampleCount; sample++) {
            // Picks the middle of each of sampleCount equal slices of the row-major pixel order.
            // For 128x128 (16384 pixels), samples 0 and 1 land on indices 2 and 6. With 4096
            // pixels or fewer, index equals sample, so every pixel is read.
            long pixelIndex = ((2L * sample + 1L) * pixels) / (2L * sampleCount);
            int x = (int) (pixelIndex % width);
            int y = (int) (pixelIndex / width);
            int argb = image.getRGB(x, y);
            // Pixels with alpha of 32 or less are treated as transparent and do not pull the
            // average.
            if (((argb >>> 24) & 0xFF) <= 32) {
                continue;
            }
            r += (argb >>> 16) & 0xFF;
            g += (argb >>> 8) & 0xFF;
            b += argb & 0xFF;
            count++;
        }
        if (count == 0L) {
            return new Color(112, 65, 202);
        }
        // Integer division truncates each channel average.
        return new Color((int) (r / count), (int) (g / count), (int) (b / count));
    }

    /**
     * Linear blend in which ratio 0 keeps base and 1 gives overlay. Each channel is truncated
     * toward zero, and alpha is always opaque.
     */
    private static Color mix(Color base, Color overlay, double ratio) {
        double inverse = 1.0D - ratio;
        return new Color(
            (int) (base.getRed() * inverse + overlay.getRed() * ratio),
            (int) (base.getGreen() * inverse + overlay.getGreen() * ratio),
            (int) (base.getBlue() * inverse + overlay.getBlue() * ratio)
        );
    }

    /**
     * Pixels outside the image are skipped, so rectangles may hang over the edge without error.
     */
    private static void paintRect(BufferedImage image, int x, int y, int width, int height, Color color) {
        for (int ix = x; ix < x + width; ix++) {
            for (int iy = y; iy < y + height; iy++) {
                if (ix >= 0 && iy >= 0 && ix < image.getWidth() && iy < image.getHeight()) {
                    image.setRGB(ix, iy, color.getRGB());
                }
            }
        }
    }

    /**
     * The copy happens only after PngSafety.validate returns without throwing, and it overwrites
     * any existing target.
     */
    private static void copyValidatedPng(Path source, Path target) throws IOException {
        PngSafety.validate(source);
        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
    }

    private static BufferedImage readValidatedPng(Path source) throws IOException {
        PngSafety.validate(source);
        // ImageIO.read returns null when no reader accepts the file, which is turned into an
        // IOException here.
        BufferedImage image = ImageIO.read(source.toFile());
        if (image == null) {
            throw new IOException("Unsupported or invalid PNG: " + source);
        }
        return image;
    }

    /**
     * Tool types get the handheld parent. All other items use the flat generated parent.
     */
    private static JsonObject itemModel(CustomItemDefinition definition, String textureName) {
        JsonObject json = new JsonObject();
        json.addProperty("parent", definition.type().isTool() ? "minecraft:item/handheld" : "minecraft:item/generated");
        JsonObject textures = new JsonObject();
        textures.addProperty("layer0", "valreria_item:item/" + textureName);
        json.add("textures", textures);
        return json;
    }

    /**
     * Writes the dripstone block models, blockstate and item icon from the
     * definition's per-part textures.
     */
    private static void writeDripstone(Path root, CustomItemDefinition definition, String itemPath, Path blockTextureRoot, Path blockModelRoot, Path blockstateRoot, Path itemModelRoot) throws IOException {
        // Each dripstone part gets its texture copied, its own model with a cross texture, and a
        // blockstate variant keyed by thickness and direction.
        DripstoneDefinition dripstone = definition.dripstone();
        Path texturesRoot = root.resolve("textures");
        JsonObject variants = new JsonObject();
        for (String part : DripstoneDefinition.PARTS) {
            String relative = dripstone.textureFor(part);
            // A blank part texture falls back to the name <id>_<part>.
            String textureName = textureNameOf(relative, definition.id() + "_" + part);
            Path source = resolveInside(texturesRoot, relative).orElse(null);
            if (source != null && Files.isRegularFile(source)) {
                Path target = blockTextureRoot.resolve(textureName + ".png");
                Files.createDirectories(target.getParent());
                copyValidatedPng(source, target);
            } else {
                // The part's model and variant are still written even when its texture is missing.
                ValreriaItemMod.LOGGER.warn("Dripstone {} is missing texture {} for part {}; that part renders as a missing texture", definition.id(), relative, part);
            }

            String modelPath = itemPath + "_" + part;
            JsonObject model = new JsonObject();
            model.addProperty("parent", "minecraft:block/pointed_dripstone");
            JsonObject textures = new JsonObject();
            textures.addProperty("cross", "valreria_item:block/" + textureName);
            model.add("textures", textures);
            Path modelTarget = blockModelRoot.resolve(modelPath + ".json");
            Files.createDirectories(modelTarget.getParent());
            Files.writeString(modelTarget, GSON.toJson(model));

            JsonObject variant = new JsonObject();
            variant.addProperty("model", "valreria_item:block/" + modelPath);
            variants.add(dripstoneVariantKey(part), variant);
        }

        JsonObject blockstate = new JsonObject();
        blockstate.add("variants", variants);
        Files.writeString(blockstateRoot.resolve(itemPath + ".json"), GSON.toJson(blockstate));

        JsonObject icon = new JsonObject();
        icon.addProperty("parent", "minecraft:item/generated");
        JsonObject iconTextures = new JsonObject();
        // The icon points at a block texture named from iconTexture, with the definition id as the
        // fallback name.
        iconTextures.addProperty("layer0", "valreria_item:block/" + textureNameOf(dripstone.iconTexture(), definition.id()));
        icon.add("textures", iconTextures);
        Files.writeString(itemModelRoot.resolve(itemPath + ".json"), GSON.toJson(icon));
    }

    /**
     * GeckoLib-rendered armor gets a flat {@code item/generated} icon instead
     * of a GeckoLib item render or a custom model.
     */
    static boolean flatArmorIcon(CustomItemDefinition definition) {
        return definition.usesGeckoRenderer() && definition.type().isArmor();
    }

    /**
     * Builds a key in the form thickness=<t>,vertical_direction=<d> from DripstoneDefinition's
     * lookups for the part.
     */
    static String dripstoneVariantKey(String part) {
        return "thickness=" + DripstoneDefinition.thicknessOf(part) + ",vertical_direction=" + DripstoneDefinition.directionOf(part);
    }

    private static JsonObject blockModel(String itemPath, String textureName) {
        JsonObject json = new JsonObject();
        json.addProperty("parent", "minecraft:block/cube_all");
        JsonObject textures = new JsonObject();
        textures.addProperty("all", "valreria_item:block/" + textureName);
        json.add("textures", textures);
        return json;
    }

    /**
     * A single variant under the empty key, which applies to the block in every state.
     */
    private static JsonObject blockstateModel(String itemPath) {
        JsonObject json = new JsonObject();
        JsonObject variants = new JsonObject();
        JsonObject normal = new JsonObject();
        normal.addProperty("model", "valreria_item:block/" + itemPath);
        variants.add("", normal);
        json.add("variants", variants);
        return json;
    }

    /**
     * The block item reuses the block model as its parent.
     */
    private static JsonObject blockItemModel(String itemPath) {
        JsonObject json = new JsonObject();
        json.addProperty("parent", "valreria_item:block/" + itemPath);
        return json;
    }

    private static String textureName(CustomItemDefinition definition) {
        return textureNameOf(definition.texture(), definition.id());
    }

    /**
     * The Windows-style path \Blocks\../Stone.png becomes Blocks/../Stone.png, then
     * Blocks/Stone.png, then _locks/_tone.png, and finally _locks/_tone. Uppercase letters are
     * replaced with underscores, not lowercased.
     */
    private static String textureNameOf(String texture, String fallback) {
        if (texture == null || texture.isBlank()) {
            return fallback;
        }
        String normalized = texture.replace('\\', '/');
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        normalized = normalized.replace("../", "").replace("..", "");
        normalized = normalized.replaceAll("[^a-z0-9_./-]", "_");

        // If nothing is left after cleaning, the fallback is used unsanitized, and a trailing .png
        // on it is still stripped.
        if (normalized.isBlank()) {
            normalized = fallback;
        }

        return normalized.endsWith(".png") ? normalized.substring(0, normalized.length() - 4) : normalized;
    }

    /**
     * A null path becomes an empty string. Only an exact trailing match of extension is removed.
     */
    private static String removeExtension(String path, String extension) {
        String normalized = path == null ? "" : path.replace('\\', '/');
        return normalized.endsWith(extension) ? normalized.substring(0, normalized.length() - extension.length()) : normalized;
    }

    /**
     * Synchronized so two generations in one JVM never share the staging and backup folders. Steps
     * run in order: recover, write staging, move the current pack to backup, move staging in,
     * delete the backup.
     */
    static synchronized void replaceAtomically(Path pack, StagingWriter writer) throws IOException {
        Path absolutePack = pack.toAbsolutePath().normalize();
        Path parent = absolutePack.getParent();
        if (parent == null) {
            throw new IOException("Generated resource pack has no parent directory: " + pack);
        }
        Files.createDirectories(parent);

        Path staging = parent.resolve(absolutePack.getFileName() + STAGING_SUFFIX);
        Path backup = parent.resolve(absolutePack.getFileName() + BACKUP_SUFFIX);
        // Runs first, so a crash from an earlier run never leaves a stale staging or backup folder
        // in the way.
        recoverInterruptedSwap(absolutePack, staging, backup);

        try {
            writer.write(staging);
            // The writer must create the staging folder, which generate does through
            // writePackMetadata. Any failure here removes the staging folder and leaves the live
            // pack untouched.
            if (!Files.isDirectory(staging)) {
                throw new IOException("Resource pack staging writer did not create a directory: " + staging);
            }
        } catch (IOException | RuntimeException ex) {
            deleteDirectoryQuietly(staging);
            throw ex;
        }

        boolean hadCurrent = Files.exists(absolutePack);
        boolean currentMovedToBackup = false;
        try {
            if (hadCurrent) {
                moveDirectory(absolutePack, backup);
                currentMovedToBackup = true;
            }
            moveDirectory(staging, absolutePack);
        } catch (IOException swapFailure) {
            // If the old pack reached the backup, the partial new pack is deleted and the backup
            // moved back. If there was no old pack, any partial pack is removed. If moving the old
            // pack failed, it was never touched.
            try {
                if (currentMovedToBackup) {
                    deleteDirectory(absolutePack);
                    if (!Files.exists(backup)) {
                        throw new IOException("Resource pack backup disappeared during rollback: " + backup);
                    }
                    moveDirectory(backup, absolutePack);
                } else if (!hadCurrent) {
                    deleteDirectory(absolutePack);
                }
            } catch (IOException restoreFailure) {
                // A failed restore is attached to the original error, so the caller sees both.
                swapFailure.addSuppressed(restoreFailure);
            }
            deleteDirectoryQuietly(staging);
            throw swapFailure;
        }

        // The backup is removed only after a successful swap. If that deletion fails, the next
        // run's recovery deletes it because the pack then exists.
        deleteDirectoryQuietly(backup);
    }

    /**
     * Staging is always discarded. A missing pack with a backup present means a run stopped
     * between the two moves, so the backup is restored. Otherwise the backup is stale and deleted.
     */
    private static void recoverInterruptedSwap(Path pack, Path staging, Path backup) throws IOException {
        deleteDirectory(staging);
        if (!Files.exists(pack) && Files.exists(backup)) {
            moveDirectory(backup, pack);
        } else {
            deleteDirectory(backup);
        }
    }

    /**
     * An atomic move is tried first. A plain move is used only when the file system reports that
     * atomic moves are unsupported.
     */
    private static void moveDirectory(Path source, Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ex) {
            Files.move(source, target);
        }
    }

    /**
     * Logs cleanup failures instead of throwing, so an otherwise successful or already failing
     * swap keeps its own result.
     */
    private static void deleteDirectoryQuietly(Path path) {
        try {
            deleteDirectory(path);
        } catch (IOException ex) {
            ValreriaItemMod.LOGGER.warn("Failed to clean temporary generated resource pack directory {}", path, ex);
        }
    }

    @FunctionalInterface
    interface StagingWriter {
        void write(Path staging) throws IOException;
    }

    @FunctionalInterface
    public interface StagingFinalizer {
        void finish(Path staging) throws IOException;
    }

    private static void writePackMetadata(Path pack) throws IOException {
        Files.createDirectories(pack);
        JsonObject packMcmeta = new JsonObject();
        JsonObject packObject = new JsonObject();
        packObject.addProperty("pack_format", 64);
        packObject.addProperty("description", "Generated textures and models for ItemWeaver");
        packMcmeta.add("pack", packObject);
        Files.writeString(pack.resolve("pack.mcmeta"), GSON.toJson(packMcmeta));
    }

    /**
     * Reverse-order sorting puts children before their parents, so each directory is empty when it
     * is deleted. A missing path is a no-op.
     */
    private static void deleteDirectory(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }

        try (var stream = Files.walk(path)) {
            for (Path child : stream.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(child);
            }
        }
    }
}

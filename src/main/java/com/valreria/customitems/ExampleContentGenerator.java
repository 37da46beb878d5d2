/*
 * Builds a starter content tree of registry JSON, textures, item models, GeckoLib geometry and
 * animations, block drops and readme files under a given root folder, and never replaces a file
 * that already exists. generate first creates the folder layout, then calls one helper per kind of
 * content. Each helper builds a JsonObject with itemJson and shapedRecipe and hands it to
 * writeJsonIfMissing; textures go through writeTextureIfMissing, which first tries a bundled
 * classpath image and otherwise draws a 16x16 picture. Call order matters: several writers rely on
 * folders made at the start of generate, and armorTemplates copies the layer files that armorLayer
 * places. The only shared state is the GSON serializer.
 */
package com.valreria.customitems;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/**
 * Final class with a private constructor; it is used only through the static generate entry point.
 */
public final class ExampleContentGenerator {
    /**
     * Pretty printing puts one key per line in the generated JSON, so the examples stay readable
     * when edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Not meant to be instantiated; every member is static.
     */
    private ExampleContentGenerator() {
    }

    /**
     * Running this again only fills in files that are absent, so user edits survive. Everything
     * shares one try block, so the first IOException skips all later steps while files already
     * written stay on disk.
     */
    public static void generate(Path root) {
        try {
            // These folders are made up front because writeTextureIfMissing, copyBundledTexture
            // and modelTemplates write without creating parent folders themselves; dropping a line
            // here makes the matching writes fail.
            Files.createDirectories(root.resolve("registry").resolve("items"));
            Files.createDirectories(root.resolve("registry").resolve("weapons_and_tools"));
            Files.createDirectories(root.resolve("registry").resolve("armors"));
            Files.createDirectories(root.resolve("registry").resolve("blocks"));
            Files.createDirectories(root.resolve("registry").resolve("mobs"));
            Files.createDirectories(root.resolve("textures").resolve("items"));
            Files.createDirectories(root.resolve("textures").resolve("weapons_and_tools"));
            Files.createDirectories(root.resolve("textures").resolve("armors"));
            Files.createDirectories(root.resolve("textures").resolve("blocks"));
            Files.createDirectories(root.resolve("textures").resolve("mobs"));
            Files.createDirectories(root.resolve("models").resolve("items"));
            Files.createDirectories(root.resolve("models").resolve("weapons_and_tools"));
            Files.createDirectories(root.resolve("models").resolve("armors"));
            Files.createDirectories(root.resolve("models").resolve("blocks"));
            Files.createDirectories(root.resolve("geo").resolve("items"));
            Files.createDirectories(root.resolve("geo").resolve("weapons_and_tools"));
            Files.createDirectories(root.resolve("geo").resolve("armors"));
            Files.createDirectories(root.resolve("geo").resolve("mobs"));
            Files.createDirectories(root.resolve("animations").resolve("items"));
            Files.createDirectories(root.resolve("animations").resolve("weapons_and_tools"));
            Files.createDirectories(root.resolve("animations").resolve("armors"));
            Files.createDirectories(root.resolve("animations").resolve("mobs"));
            // Holds the standalone block-drop files written by drop below.
            Files.createDirectories(root.resolve("drops"));

            // The two hex ints are RGB colors: the first fills the body of the drawn icon and the
            // second is used for highlight pixels. They matter only when no bundled texture of the
            // same file name exists.
            material(root, "valreria_ingot", "ItemWeaver Ingot", 0x6F45B8, 0xD6C2FF);
            material(root, "valreria_gem", "ItemWeaver Gem", 0x8A4FFF, 0x6FF7FF);
            material(root, "valreria_dust", "ItemWeaver Dust", 0x7D3BB4, 0xFFD66F);

            // Arguments are hardness 3.0, resistance 9.0 and light level 6; the block's recipe
            // uses the valreria_ingot written just above.
            block(root, "valreria_block", "ItemWeaver Block", 3.0, 9.0, 6);

            // Arguments after the type are durability, attack damage, attack speed and mining
            // speed; the type string also selects the recipe pattern inside tool.
            tool(root, "valreria_sword", "ItemWeaver Sword", "sword", 900, 9.0, -2.4, 1.0);
            tool(root, "valreria_pickaxe", "ItemWeaver Pickaxe", "pickaxe", 800, 5.0, -2.8, 8.0);
            tool(root, "valreria_axe", "ItemWeaver Axe", "axe", 850, 10.0, -3.1, 7.0);
            tool(root, "valreria_shovel", "ItemWeaver Shovel", "shovel", 650, 5.5, -3.0, 7.0);
            tool(root, "valreria_hoe", "ItemWeaver Hoe", "hoe", 650, 3.0, -1.0, 7.0);

            // Arguments after the type are durability, armor, toughness and knockback resistance;
            // all four pieces share toughness 2.0 and knockback resistance 0.05.
            armor(root, "valreria_helmet", "ItemWeaver Helmet", "helmet", 500, 4.0, 2.0, 0.05);
            armor(root, "valreria_chestplate", "ItemWeaver Chestplate", "chestplate", 700, 9.0, 2.0, 0.05);
            armor(root, "valreria_leggings", "ItemWeaver Leggings", "leggings", 650, 7.0, 2.0, 0.05);
            armor(root, "valreria_boots", "ItemWeaver Boots", "boots", 550, 4.0, 2.0, 0.05);

            geckoWeapon(root);
            geckoArmorSet(root);
            // Must run before armorTemplates, whose copyTemplate copies these two layer files into
            // the templates folder and skips them if they are absent.
            armorLayer(root, "valreria_layer_1.png");
            armorLayer(root, "valreria_layer_2.png");
            armorTemplates(root);
            // Writes the sword model file that the valreria_sword registry entry points to through
            // its "model" key.
            modelTemplates(root);
            mainReadme(root);

            // Drops name content by registry id, so renaming the valreria_gem or valreria_sword
            // examples means updating these calls as well.
            drop(root, "bedrock_valreria_gem", "minecraft:bedrock", "valreria_gem", 1, 100.0);
            drop(root, "barrier_valreria_sword", "minecraft:barrier", "valreria_sword", 1, 100.0);
            // Also writes the mob readme into the templates folder.
            exampleBoss(root);
        } catch (IOException ex) {
            // Logged as a warning rather than rethrown, so a failure here does not stop the
            // caller; the tree may be only partly filled in.
            ValreriaItemMod.LOGGER.warn("Failed to generate ItemWeaver example content", ex);
        }
    }

    /**
     * Materials stack to 64 and pass durability 0, so itemJson leaves the durability key out. The
     * texture value "items/<id>.png" is relative to the textures folder and names the same file
     * written on the next line.
     */
    private static void material(Path root, String id, String name, int base, int shine) throws IOException {
        writeJsonIfMissing(root.resolve("registry").resolve("items").resolve(id + ".json"),
            itemJson(id, "item", name, "items/" + id + ".png", 64, 0));
        writeTextureIfMissing(root.resolve("textures").resolve("items").resolve(id + ".png"), TextureShape.MATERIAL, base, shine);
    }

    /**
     * Tools stack to 1 and carry the given durability. The JSON and its icon are written
     * independently, and each is skipped if its own file already exists.
     */
    private static void tool(Path root, String id, String name, String type, int durability, double attackDamage, double attackSpeed, double miningSpeed) throws IOException {
        JsonObject json = itemJson(id, type, name, "weapons_and_tools/" + id + ".png", 1, durability);
        // Only the example sword points at a custom model, and that file is written by
        // modelTemplates; the other tools carry no model key.
        if ("valreria_sword".equals(id)) {
            json.addProperty("model", "weapons_and_tools/valreria_sword.json");
        }
        json.addProperty("attackDamage", attackDamage);
        json.addProperty("attackSpeed", attackSpeed);
        json.addProperty("miningSpeed", miningSpeed);
        // The pattern reads top to bottom, so A forms the blade or head and B is the stick below
        // it. Each tool type has its own shape, so no two tool recipes share one grid layout.
        String[] pattern = switch (type) {
            case "pickaxe" -> new String[] {"AAA", " B ", " B "};
            case "axe" -> new String[] {"AA ", "AB ", " B "};
            case "shovel" -> new String[] {" A ", " B ", " B "};
            case "hoe" -> new String[] {"AA ", " B ", " B "};
            // Covers "sword" and any type not listed above: two A cells stacked over one B in the
            // middle column.
            default -> new String[] {" A ", " A ", " B "};
        };
        // "valreria_ingot" is a plain content id from the material registry files, while the stick
        // uses a namespaced game id.
        json.add("recipe", shapedRecipe(pattern, "A", "valreria_ingot", "B", "minecraft:stick"));
        writeJsonIfMissing(root.resolve("registry").resolve("weapons_and_tools").resolve(id + ".json"), json);
        // Every tool shares these two colors, so drawn fallback icons differ only when a bundled
        // texture exists for that file name.
        writeTextureIfMissing(root.resolve("textures").resolve("weapons_and_tools").resolve(id + ".png"), TextureShape.TOOL, 0x7C4DD1, 0x6FF7FF);
    }

    /**
     * Armor pieces stack to 1. The registry file goes to registry/armors and its icon to
     * textures/armors, matching the "armors/<id>.png" texture value.
     */
    private static void armor(Path root, String id, String name, String type, int durability, double armor, double toughness, double knockbackResistance) throws IOException {
        JsonObject json = itemJson(id, type, name, "armors/" + id + ".png", 1, durability);
        // Must match the valreria_layer_1.png and valreria_layer_2.png names written by armorLayer,
        // following the <armorTexture>_layer_N.png rule in the armor readme.
        json.addProperty("armorTexture", "valreria");
        json.addProperty("armor", armor);
        json.addProperty("toughness", toughness);
        json.addProperty("knockbackResistance", knockbackResistance);
        writeJsonIfMissing(root.resolve("registry").resolve("armors").resolve(id + ".json"), json);
        // The ARMOR shape draws an inventory icon only; the worn look comes from the layer files
        // that armorLayer places.
        writeTextureIfMissing(root.resolve("textures").resolve("armors").resolve(id + ".png"), TextureShape.ARMOR, 0x7650C9, 0xFFCF62);
    }

    /**
     * Blocks use stack size 64 and durability 0, so no durability key is written.
     */
    private static void block(Path root, String id, String name, double hardness, double resistance, int lightLevel) throws IOException {
        JsonObject json = itemJson(id, "block", name, "blocks/" + id + ".png", 64, 0);
        json.addProperty("hardness", hardness);
        json.addProperty("resistance", resistance);
        json.addProperty("lightLevel", lightLevel);
        // true keeps the block's own drop; the main readme says false lets custom drop rules
        // replace it.
        json.addProperty("dropSelf", true);
        // A full 3x3 grid of one key means nine ingots make one block, so the single-ingredient
        // overload is enough.
        json.add("recipe", shapedRecipe(new String[] {"AAA", "AAA", "AAA"}, "A", "valreria_ingot"));
        writeJsonIfMissing(root.resolve("registry").resolve("blocks").resolve(id + ".json"), json);
        writeTextureIfMissing(root.resolve("textures").resolve("blocks").resolve(id + ".png"), TextureShape.BLOCK, 0x6F45B8, 0x6FF7FF);
    }

    /**
     * Builds the GeckoLib-rendered sword: its "geo" object names a model, texture and animation by
     * paths relative to the geo, textures and animations folders. The files written at the end of
     * this method are the ones those paths name.
     */
    private static void geckoWeapon(Path root) throws IOException {
        JsonObject json = itemJson("void_sword", "sword", "Void Geo Sword", "weapons_and_tools/void_sword.png", 1, 1000);
        json.addProperty("renderer", "geckolib");
        json.addProperty("attackDamage", 11.0);
        json.addProperty("attackSpeed", -2.3);
        json.addProperty("miningSpeed", 1.0);
        JsonObject geo = new JsonObject();
        geo.addProperty("model", "weapons_and_tools/void_sword.geo.json");
        geo.addProperty("texture", "weapons_and_tools/void_sword.png");
        geo.addProperty("animation", "weapons_and_tools/void_sword.animation.json");
        // Must equal the animation key inside voidSwordAnimation(), which in turn animates the
        // bone named "root" in voidSwordGeo().
        geo.addProperty("idleAnimation", "animation.void_sword.idle");
        json.add("geo", geo);
        // Same shape as the default sword pattern, but the blade cells use the gem instead of the
        // ingot.
        json.add("recipe", shapedRecipe(new String[] {" A ", " A ", " B "}, "A", "valreria_gem", "B", "minecraft:stick"));
        writeJsonIfMissing(root.resolve("registry").resolve("weapons_and_tools").resolve("void_sword.json"), json);
        writeTextureIfMissing(root.resolve("textures").resolve("weapons_and_tools").resolve("void_sword.png"), TextureShape.TOOL, 0x442069, 0x7DF7FF);
        writeStringIfMissing(root.resolve("geo").resolve("weapons_and_tools").resolve("void_sword.geo.json"), voidSwordGeo());
        writeStringIfMissing(root.resolve("animations").resolve("weapons_and_tools").resolve("void_sword.animation.json"), voidSwordAnimation());
    }

    /**
     * The four pieces share one geometry, one animation and one model texture, written once here,
     * while geckoArmor writes each piece's own registry file and inventory icon.
     */
    private static void geckoArmorSet(Path root) throws IOException {
        geckoArmor(root, "void_helmet", "Void Geo Helmet", "helmet", 650, 5.0);
        geckoArmor(root, "void_chestplate", "Void Geo Chestplate", "chestplate", 900, 10.0);
        geckoArmor(root, "void_leggings", "Void Geo Leggings", "leggings", 850, 8.0);
        geckoArmor(root, "void_boots", "Void Geo Boots", "boots", 700, 5.0);
        // This is the model texture referenced by every piece's geo.texture; it is drawn with the
        // same colors as the per-piece icons.
        writeTextureIfMissing(root.resolve("textures").resolve("armors").resolve("void_armor.png"), TextureShape.ARMOR, 0x32134F, 0x7DF7FF);
        writeStringIfMissing(root.resolve("geo").resolve("armors").resolve("void_armor.geo.json"), voidArmorGeo());
        writeStringIfMissing(root.resolve("animations").resolve("armors").resolve("void_armor.animation.json"), voidArmorAnimation());
    }

    /**
     * Toughness 3.0 and knockback resistance 0.08 are fixed for the whole set; only durability and
     * armor vary per piece.
     */
    private static void geckoArmor(Path root, String id, String name, String type, int durability, double armor) throws IOException {
        JsonObject json = itemJson(id, type, name, "armors/" + id + ".png", 1, durability);
        json.addProperty("renderer", "geckolib");
        json.addProperty("armorTexture", "void");
        json.addProperty("armor", armor);
        json.addProperty("toughness", 3.0);
        json.addProperty("knockbackResistance", 0.08);
        JsonObject geo = new JsonObject();
        geo.addProperty("model", "armors/void_armor.geo.json");
        geo.addProperty("texture", "armors/void_armor.png");
        geo.addProperty("animation", "armors/void_armor.animation.json");
        // Must equal the key in voidArmorAnimation(), which rotates the armorBody bone of
        // voidArmorGeo().
        geo.addProperty("idleAnimation", "animation.void_armor.idle");
        json.add("geo", geo);
        writeJsonIfMissing(root.resolve("registry").resolve("armors").resolve(id + ".json"), json);
        writeTextureIfMissing(root.resolve("textures").resolve("armors").resolve(id + ".png"), TextureShape.ARMOR, 0x32134F, 0x7DF7FF);
    }

    /**
     * Builds the mob entry by hand rather than through itemJson, because a mob has health,
     * movement and follow-range fields and no stack size or type. Its geo paths, spawn egg path
     * and drop list must match the files and ids written below.
     */
    private static void exampleBoss(Path root) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("id", "valreria_golem");
        json.addProperty("displayName", "ItemWeaver Golem");
        json.addProperty("health", 60.0);
        json.addProperty("attackDamage", 8.0);
        json.addProperty("movementSpeed", 0.25);
        json.addProperty("followRange", 24.0);
        json.addProperty("knockbackResistance", 0.6);
        // Names the file written by writeSpawnEggTextureIfMissing further down, relative to the
        // textures folder.
        json.addProperty("spawnEggTexture", "mobs/valreria_golem_egg.png");
        JsonObject geo = new JsonObject();
        geo.addProperty("model", "mobs/valreria_golem.geo.json");
        geo.addProperty("texture", "mobs/valreria_golem.png");
        geo.addProperty("animation", "mobs/valreria_golem.animation.json");
        // Each name must be a key in valreriaGolemAnimation(), whose bone names in turn must match
        // valreriaGolemGeo().
        geo.addProperty("idleAnimation", "animation.valreria_golem.idle");
        geo.addProperty("walkAnimation", "animation.valreria_golem.walk");
        geo.addProperty("attackAnimation", "animation.valreria_golem.attack");
        geo.addProperty("deathAnimation", "animation.valreria_golem.death");
        json.add("geo", geo);
        // One drop entry: a single valreria_gem with chance 100.0, referring to the gem by its
        // registry id, as the block drops do.
        JsonArray drops = new JsonArray();
        JsonObject dropEntry = new JsonObject();
        dropEntry.addProperty("item", "valreria_gem");
        dropEntry.addProperty("amount", 1);
        dropEntry.addProperty("chance", 100.0);
        drops.add(dropEntry);
        json.add("drops", drops);
        writeJsonIfMissing(root.resolve("registry").resolve("mobs").resolve("valreria_golem.json"), json);
        // The MOB shape draws a flat body used as the model texture for the golem geometry.
        writeTextureIfMissing(root.resolve("textures").resolve("mobs").resolve("valreria_golem.png"), TextureShape.MOB, 0x6F45B8, 0xD6C2FF);
        // Drawn directly as concentric squares; unlike writeTextureIfMissing, this path never
        // looks for a bundled image.
        writeSpawnEggTextureIfMissing(root.resolve("textures").resolve("mobs").resolve("valreria_golem_egg.png"), 0x6F45B8, 0xD6C2FF);
        writeStringIfMissing(root.resolve("geo").resolve("mobs").resolve("valreria_golem.geo.json"), valreriaGolemGeo());
        writeStringIfMissing(root.resolve("animations").resolve("mobs").resolve("valreria_golem.animation.json"), valreriaGolemAnimation());
        // createDirectories below keeps this write working even if armorTemplates has not already
        // made the templates folder.
        Path readme = root.resolve("templates").resolve("mob_readme.txt");
        if (!Files.exists(readme)) {
            Files.createDirectories(readme.getParent());
            Files.writeString(readme, """
                Custom mob (boss) support
                =========================
                Put files here:
                ItemWeaver/registry/mobs/<name>.json
                ItemWeaver/geo/mobs/<name>.geo.json
                ItemWeaver/animations/mobs/<name>.animation.json
                ItemWeaver/textures/mobs/<name>.png

                Mobs always render with GeckoLib, so any client that should see this mob
                needs GeckoLib for Fabric 1.21.8 installed (same rule as "renderer": "geckolib" items).

                "geo.idleAnimation", "geo.walkAnimation", "geo.attackAnimation", and
                "geo.deathAnimation" are optional animation names from your .animation.json.
                Use the exact names you gave the animations in Blockbench
                (e.g. "animation.my_boss.walk"). Leave any of them blank to skip that state.
                Idle and walk are looped automatically; attack and death play once.

                "width" and "height" (hitbox in blocks) are optional. When omitted, the
                hitbox is computed automatically from the Blockbench model's cubes
                (16 model units = 1 block). Set them only when you want a hitbox that
                differs from the visual model. Values are clamped to 0.5-8.

                Optional "spawnEggTexture" (e.g. "mobs/<name>_egg.png") sets a custom icon
                for the mob's spawn item. Leave it out and the mod auto-generates a simple
                icon from the average color of your mob texture instead.

                Spawn with:
                /itemweaver summon <id>
                /itemweaver summon <id> <x> <y> <z>
                Or right-click the mob's spawn item from the "Mobs" creative tab.

                Optional natural spawning in chosen biomes (works with modded
                dimensions/biomes too, e.g. Middle Earth):
                "spawn": {
                  "biomes": ["fangorn", "me:mirkwood"],
                  "chance": 10.0,
                  "groupMin": 1,
                  "groupMax": 2,
                  "maxNearby": 2
                }
                Biome ids accept "namespace:path" or just "path" - press F3 in game
                and read the Biome: line to get the exact id. chance is a 0-100 percent
                roll every 5 seconds; maxNearby caps how many can be alive nearby.
                Follows /itemweaver reload and the doMobSpawning gamerule.

                AI is a simple chase-and-melee-attack behavior; health, attack damage,
                movement speed, follow range, knockback resistance, and hitbox width/height
                are all read from the registry JSON.
                """);
        }
    }

    /**
     * Copies one bundled armor layer image from the classpath into textures/models/armor. If the
     * resource is absent, nothing is written and no drawn fallback is made, so the folder may end
     * up without that layer.
     */
    private static void armorLayer(Path root, String fileName) throws IOException {
        Path folder = root.resolve("textures").resolve("models").resolve("armor");
        // This folder is not among those created at the start of generate, so it is made here
        // before the copy.
        Files.createDirectories(folder);
        Path path = folder.resolve(fileName);
        if (Files.exists(path)) {
            return;
        }
        String resource = "/assets/valreria_item/textures/models/armor/" + fileName;
        try (InputStream stream = ExampleContentGenerator.class.getResourceAsStream(resource)) {
            if (stream != null) {
                Files.copy(stream, path);
            }
        }
    }

    /**
     * Writes the UV readme for armor layers and copies each placed layer file into the templates
     * folder under a template name. A template is skipped when its layer file was never placed.
     */
    private static void armorTemplates(Path root) throws IOException {
        Path templates = root.resolve("templates");
        Files.createDirectories(templates);
        copyTemplate(root, templates, "armor_layer_1_template.png", "valreria_layer_1.png");
        copyTemplate(root, templates, "armor_layer_2_template.png", "valreria_layer_2.png");
        Path readme = templates.resolve("armor_uv_readme.txt");
        if (!Files.exists(readme)) {
            Files.writeString(readme, """
                Armor UV templates
                ==================
                Use vanilla biped armor layer textures.

                Put finished armor layers here:
                ItemWeaver/textures/models/armor/<armorTexture>_layer_1.png
                ItemWeaver/textures/models/armor/<armorTexture>_layer_2.png

                In armor JSON, set:
                "armorTexture": "<armorTexture>"

                Example:
                "armorTexture": "ruby"

                Valid sizes: 64x32, 128x64, 256x128, or larger 2:1 PNGs.
                layer_1 is helmet/chestplate/boots. layer_2 is leggings.
                """);
        }
    }

    /**
     * Writes a handheld item model for the example sword whose layer0 texture id mirrors the file
     * textures/weapons_and_tools/valreria_sword.png, then writes the two model readmes. Each file
     * is written only when absent.
     */
    private static void modelTemplates(Path root) throws IOException {
        Path model = root.resolve("models").resolve("weapons_and_tools").resolve("valreria_sword.json");
        if (!Files.exists(model)) {
            JsonObject json = new JsonObject();
            json.addProperty("parent", "minecraft:item/handheld");
            JsonObject textures = new JsonObject();
            textures.addProperty("layer0", "valreria_item:item/weapons_and_tools/valreria_sword");
            json.add("textures", textures);
            // No createDirectories here: the write relies on models/weapons_and_tools having been
            // made at the start of generate.
            Files.writeString(model, GSON.toJson(json));
        }
        Path readme = root.resolve("templates").resolve("item_model_uv_readme.txt");
        if (!Files.exists(readme)) {
            // Safe to repeat even though armorTemplates has usually created the folder already.
            Files.createDirectories(readme.getParent());
            Files.writeString(readme, """
                Item/tool/weapon model UV support
                =================================
                Put custom item model JSON files here:
                ItemWeaver/models/items/<name>.json
                ItemWeaver/models/weapons_and_tools/<name>.json
                ItemWeaver/models/armors/<name>.json

                In registry JSON, set:
                "model": "weapons_and_tools/ruby_sword.json"

                If "model" is missing, the mod auto-generates a normal flat item model from "texture".
                Custom model JSON is copied into the generated resource pack as the registered hot slot model.

                Texture references inside custom models should usually use:
                "valreria_item:item/items/<texture_name>"
                "valreria_item:item/weapons_and_tools/<texture_name>"
                "valreria_item:item/armors/<texture_name>"

                You can use normal Minecraft item model JSON: parent, textures, display, elements, and UV arrays.
                """);
        }
        // Written alongside the item-model readme so that GeckoLib users find both guides in the
        // templates folder.
        Path geckoReadme = root.resolve("templates").resolve("geckolib_readme.txt");
        if (!Files.exists(geckoReadme)) {
            Files.createDirectories(geckoReadme.getParent());
            Files.writeString(geckoReadme, """
                GeckoLib model support
                ======================
                GeckoLib is optional for the mod, but required for clients joining a server that uses:
                "renderer": "geckolib"

                Put files here:
                ItemWeaver/geo/weapons_and_tools/<name>.geo.json
                ItemWeaver/geo/armors/<name>.geo.json
                ItemWeaver/animations/weapons_and_tools/<name>.animation.json
                ItemWeaver/animations/armors/<name>.animation.json
                ItemWeaver/textures/weapons_and_tools/<name>.png
                ItemWeaver/textures/armors/<name>.png

                Armor models should use GeckoLib armor bones:
                armorHead, armorBody, armorRightArm, armorLeftArm,
                armorRightLeg, armorLeftLeg, armorRightBoot, armorLeftBoot.
                """);
        }
    }

    /**
     * Written once; an existing README, even an edited one, is left untouched.
     */
    private static void mainReadme(Path root) throws IOException {
        Path readme = root.resolve("README.txt");
        if (Files.exists(readme)) {
            return;
        }
        Files.writeString(readme, """
            ItemWeaver
            ==========
            This mod is designed for servers where every player has the mod installed.

            Server:
            - Put gameplay JSON in the server world's ItemWeaver folder.
            - Disconnect every player, then run /itemweaver reload from the server console after edits.
            - Server controls recipes, drops, item stats, block stats, and equipped armor behavior.

            Client:
            - Player clients only need the mod installed.
            - On multiplayer join, the server sends a content manifest hash.
            - If the client does not have that hash cached, it downloads registry/textures/models from the server.
            - Cached server content lives in .minecraft/ItemWeaver/cache/<hash>.
            - The mod generates the local resource pack from the active cache.

            Folders:
            registry/items              item JSON; recipes go inside these JSON files
            registry/weapons_and_tools  sword/tool JSON; recipes go inside these JSON files
            registry/armors             armor JSON; recipes go inside these JSON files
            registry/blocks             block JSON; recipes go inside these JSON files
            registry/mobs               custom mob/boss JSON; always renders via GeckoLib

            There is no separate recipes input folder. Add a "recipe" object to the registry JSON
            for the content being crafted, for example:
            registry/weapons_and_tools/ruby_sword.json

            textures/items
            textures/weapons_and_tools
            textures/armors
            textures/blocks
            textures/models/armor

            models/items
            models/weapons_and_tools
            models/armors
            models/blocks

            geo/items
            geo/weapons_and_tools
            geo/armors

            animations/items
            animations/weapons_and_tools
            animations/armors

            drops

            Notes:
            - Pools are sized for large servers: 2048 generic items, 1024 blocks, 512 per tool/armor type, and 512 armor texture materials.
            - Config key showdebugtooltips=false hides admin ID/Type tooltip lines for public players.
            - On multiplayer join, clients cache server assets by content hash. One client can join multiple servers without overwriting another server's content.
            - Maintenance reload uses pooled IDs like valreria_item:hot_sword_001 and refuses to run while players are connected.
            - Registry "id" is the stable content id used by recipes and drops; the pooled slot id is the internal Minecraft registry id.
            - Blocks use "dropSelf": false when you want custom drop rules to replace the block's own drop.
            - Permanent slot ownership is stored in registry/.itemweaver/slot-assignments.json. Keep that generated file and its .bak backup with the world; never edit or delete them manually.
            - Creative-mode block breaks do not trigger custom drops.
            - Custom repair ingredients are not configurable yet. Current tool/armor repair ingredient is amethyst shard.
            - If a custom model is missing or bad JSON, the mod falls back to a generated flat model.
            - If any item uses "renderer": "geckolib", clients must install GeckoLib for Fabric 1.21.8 before joining.
            - Custom mobs always require GeckoLib on joining clients. Spawn with /itemweaver summon <id> or its creative-tab spawn item.
            """);
    }

    /**
     * Copies an already-placed armor layer to a template file. The target check comes first, so an
     * existing template is never replaced. isRegularFile skips both an absent source and a source
     * path that is a directory.
     */
    private static void copyTemplate(Path root, Path templates, String templateName, String sourceName) throws IOException {
        Path target = templates.resolve(templateName);
        if (Files.exists(target)) {
            return;
        }
        Path generated = root.resolve("textures").resolve("models").resolve("armor").resolve(sourceName);
        if (Files.isRegularFile(generated)) {
            Files.copy(generated, target);
        }
    }

    /**
     * A drop file maps a namespaced block id to a content id by registry id, with an amount and a
     * chance. The file is named <fileName>.json under the drops folder.
     */
    private static void drop(Path root, String fileName, String block, String drop, int amount, double chance) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("block", block);
        json.addProperty("drop", drop);
        json.addProperty("amount", amount);
        json.addProperty("chance", chance);
        writeJsonIfMissing(root.resolve("drops").resolve(fileName + ".json"), json);
    }

    /**
     * Common fields shared by every item-like entry. The texture value is relative to the textures
     * folder.
     */
    private static JsonObject itemJson(String id, String type, String displayName, String texture, int stackSize, int durability) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("type", type);
        json.addProperty("displayName", displayName);
        json.addProperty("texture", texture);
        json.addProperty("stackSize", stackSize);
        // Only a positive durability is written: materials and blocks pass 0, so the key is
        // absent, and a negative value would also be left out.
        if (durability > 0) {
            json.addProperty("durability", durability);
        }
        return json;
    }

    /**
     * Builds the one-key recipe first, then adds the second key to the same keys object. If keyB
     * equals keyA, addProperty replaces ingredient A, leaving a single key.
     */
    private static JsonObject shapedRecipe(String[] patternLines, String keyA, String ingredientA, String keyB, String ingredientB) {
        JsonObject recipe = shapedRecipe(patternLines, keyA, ingredientA);
        JsonObject keys = recipe.getAsJsonObject("keys");
        keys.addProperty(keyB, ingredientB);
        return recipe;
    }

    /**
     * Pattern rows are copied in the given order, so the first array element is the top row of the
     * grid. The recipe always yields count 1.
     */
    private static JsonObject shapedRecipe(String[] patternLines, String keyA, String ingredientA) {
        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", "shaped");
        JsonArray pattern = new JsonArray();
        for (String line : patternLines) {
            pattern.add(line);
        }
        recipe.add("pattern", pattern);
        JsonObject keys = new JsonObject();
        keys.addProperty(keyA, ingredientA);
        recipe.add("keys", keys);
        recipe.addProperty("count", 1);
        return recipe;
    }

    /**
     * Files.exists is also true for a directory, so a folder at this path blocks the write. Parent
     * folders are created here, so callers need not make them.
     */
    private static void writeJsonIfMissing(Path path, JsonObject json) throws IOException {
        if (Files.exists(path)) {
            return;
        }
        Files.createDirectories(path.getParent());
        Files.writeString(path, GSON.toJson(json));
    }

    /**
     * Same skip-if-present rule as writeJsonIfMissing, for the raw geometry and animation text
     * blocks.
     */
    private static void writeStringIfMissing(Path path, String text) throws IOException {
        if (Files.exists(path)) {
            return;
        }
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    /**
     * Tries three sources in order: keep an existing file, else copy a bundled image with the same
     * file name, else draw one. Parent folders are not created here, so the target folder must
     * already exist from generate.
     */
    private static void writeTextureIfMissing(Path path, TextureShape shape, int base, int shine) throws IOException {
        if (Files.exists(path)) {
            return;
        }
        // The lookup uses only the file name, so a bundled image named valreria_sword.png would
        // serve textures/weapons_and_tools/valreria_sword.png, even though it lives under the
        // bundled textures/item folder.
        if (copyBundledTexture(path)) {
            return;
        }
        // A new ARGB image starts fully transparent, so pixels the draw routine does not touch
        // stay clear in the saved PNG.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        switch (shape) {
            case MATERIAL -> drawMaterial(image, base, shine);
            case TOOL -> drawTool(image, base, shine);
            case ARMOR -> drawArmor(image, base, shine);
            case BLOCK -> drawBlock(image, base, shine);
            case MOB -> drawMob(image, base, shine);
        }
        ImageIO.write(image, "png", path.toFile());
    }

    /**
     * Three nested fills: base covers all 16x16, shine covers 3..12, then base covers 5..10. That
     * leaves a shine ring two pixels wide (columns and rows 3-4 and 11-12) around a base centre.
     */
    private static void writeSpawnEggTextureIfMissing(Path path, int base, int shine) throws IOException {
        if (Files.exists(path)) {
            return;
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        fill(image, 0, 0, 15, 15, base);
        fill(image, 3, 3, 12, 12, shine);
        fill(image, 5, 5, 10, 10, base);
        ImageIO.write(image, "png", path.toFile());
    }

    /**
     * Returns true only when the classpath resource exists and has been copied; try-with-resources
     * closes the stream on both paths. Files.copy without options fails if the target exists,
     * which the caller has already ruled out.
     */
    private static boolean copyBundledTexture(Path path) throws IOException {
        String fileName = path.getFileName().toString();
        String resource = "/assets/valreria_item/textures/item/" + fileName;
        try (InputStream stream = ExampleContentGenerator.class.getResourceAsStream(resource)) {
            if (stream == null) {
                return false;
            }
            Files.copy(stream, path);
            return true;
        }
    }

    /**
     * fill bounds are inclusive, so the body spans x 5..10 and y 3..12, a 6x10 bar with a lighter
     * cap at rows 2-3 and a few highlight and shadow pixels.
     */
    private static void drawMaterial(BufferedImage image, int base, int shine) {
        fill(image, 5, 3, 10, 12, base);
        fill(image, 6, 2, 9, 3, lighten(base));
        pixel(image, 7, 5, shine);
        pixel(image, 8, 6, shine);
        pixel(image, 5, 10, darken(base));
        pixel(image, 10, 9, darken(base));
    }

    /**
     * The handle is a brown diagonal of 11 pixels from (3,12) up to (13,2), in a fixed color
     * whatever the item colors. The head is two overlapping base blocks in the top-left corner
     * with two shine pixels and one darker pixel.
     */
    private static void drawTool(BufferedImage image, int base, int shine) {
        for (int i = 3; i < 14; i++) {
            pixel(image, i, 15 - i, 0x8A5525);
        }
        fill(image, 3, 1, 8, 5, base);
        fill(image, 2, 2, 4, 7, base);
        pixel(image, 5, 2, shine);
        pixel(image, 7, 4, shine);
        pixel(image, 3, 6, darken(base));
    }

    /**
     * Order matters: the darker side columns x 3-4 and 11-12 are drawn after the torso, so column
     * 11 ends up darker than the rest of the body. The lighter band at rows 3-4 then overwrites
     * the torso top.
     */
    private static void drawArmor(BufferedImage image, int base, int shine) {
        fill(image, 4, 3, 11, 12, base);
        fill(image, 3, 5, 4, 10, darken(base));
        fill(image, 11, 5, 12, 10, darken(base));
        fill(image, 5, 3, 10, 4, lighten(base));
        pixel(image, 8, 6, shine);
        pixel(image, 7, 7, shine);
    }

    /**
     * Face 1..14 with a lighter top band (rows 1-3) and darker bottom band (rows 12-14). The loop
     * marks border pixels every 4 columns: shine at row 0 for x 0, 4, 8, 12 and dark at row 15 for
     * x 15, 11, 7, 3; the rest of the outer border stays transparent. The last two fills leave a
     * one-pixel shine ring around a base centre at 6..9.
     */
    private static void drawBlock(BufferedImage image, int base, int shine) {
        fill(image, 1, 1, 14, 14, base);
        fill(image, 1, 1, 14, 3, lighten(base));
        fill(image, 1, 12, 14, 14, darken(base));
        for (int i = 0; i < 16; i += 4) {
            pixel(image, i, 0, shine);
            pixel(image, 15 - i, 15, darken(base));
        }
        fill(image, 5, 5, 10, 10, shine);
        fill(image, 6, 6, 9, 9, base);
    }

    /**
     * Both bounds are inclusive, and x2 < x1 or y2 < y1 draws nothing. All callers stay inside
     * 0..15, the size of every image built here.
     */
    private static void fill(BufferedImage image, int x1, int y1, int x2, int y2, int rgb) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                pixel(image, x, y, rgb);
            }
        }
    }

    private static void pixel(BufferedImage image, int x, int y, int rgb) {
        // Color(int) ignores the top byte and sets alpha to 255, so every pixel drawn through here
        // is fully opaque.
        image.setRGB(x, y, new Color(rgb).getRGB());
    }

    /**
     * Adds 55 to each channel and caps it at 255; the mask drops the alpha byte so the result can
     * be passed back into pixel. Example: 0x6F45B8 gives R 111+55=166, G 69+55=124, B 184+55=239,
     * which is 0xA67CEF.
     */
    private static int lighten(int rgb) {
        Color color = new Color(rgb);
        return new Color(Math.min(255, color.getRed() + 55), Math.min(255, color.getGreen() + 55), Math.min(255, color.getBlue() + 55)).getRGB() & 0xFFFFFF;
    }

    /**
     * Subtracts 45 from each channel, clamped at 0, and masks off alpha. Example: 0x6F45B8 gives R
     * 111-45=66, G 69-45=24, B 184-45=139, which is 0x42188B.
     */
    private static int darken(int rgb) {
        Color color = new Color(rgb);
        return new Color(Math.max(0, color.getRed() - 45), Math.max(0, color.getGreen() - 45), Math.max(0, color.getBlue() - 45)).getRGB() & 0xFFFFFF;
    }

    private static void drawMob(BufferedImage image, int base, int shine) {
        // Simple golem-like body: wide torso, square arms, small head, eyes.
        fill(image, 4, 0, 11, 5, lighten(base)); // head
        fill(image, 3, 6, 12, 13, base); // body
        // The arm fills include columns 3 and 12, which the body already covered; drawing them
        // afterwards makes those edge columns darker.
        fill(image, 1, 6, 3, 12, darken(base)); // arms
        fill(image, 12, 6, 14, 12, darken(base));
        fill(image, 5, 14, 7, 15, darken(base)); // legs
        fill(image, 9, 14, 11, 15, darken(base));
        pixel(image, 6, 2, shine); // eyes
        pixel(image, 9, 2, shine);
    }

    /**
     * A single bone named "root" tilted -45 degrees on Z, holding three cubes: a 2x14x2 blade, an
     * 8x2x2 guard and a 2x5x2 grip below it. The declared 16x16 texture size matches the icon
     * drawn for void_sword.png, which geo.texture reuses.
     */
    private static String voidSwordGeo() {
        return """
            {
              "format_version": "1.12.0",
              "minecraft:geometry": [
                {
                  "description": {
                    "identifier": "geometry.void_sword",
                    "texture_width": 16,
                    "texture_height": 16,
                    "visible_bounds_width": 3,
                    "visible_bounds_height": 3,
                    "visible_bounds_offset": [0, 1, 0]
                  },
                  "bones": [
                    {
                      "name": "root",
                      "pivot": [0, 0, 0],
                      "rotation": [0, 0, -45],
                      "cubes": [
                        {"origin": [-1, 1, -1], "size": [2, 14, 2], "uv": [0, 0]},
                        {"origin": [-4, 0, -1], "size": [8, 2, 2], "uv": [0, 4]},
                        {"origin": [-1, -5, -1], "size": [2, 5, 2], "uv": [0, 8]}
                      ]
                    }
                  ]
                }
              ]
            }
            """;
    }

    /**
     * A two-second loop on bone "root". The first and last keyframes are equal, so the loop
     * repeats without a jump while the Y rotation sways 0, 8, 0 and the -45 Z tilt stays constant.
     */
    private static String voidSwordAnimation() {
        return """
            {
              "format_version": "1.8.0",
              "animations": {
                "animation.void_sword.idle": {
                  "loop": true,
                  "animation_length": 2,
                  "bones": {
                    "root": {
                      "rotation": {
                        "0.0": [0, 0, -45],
                        "1.0": [0, 8, -45],
                        "2.0": [0, 0, -45]
                      }
                    }
                  }
                }
              }
            }
            """;
    }

    /**
     * Uses the eight armor bone names listed in the GeckoLib readme: a 9x9x9 helmet box, a body
     * and two arms, and legs and boots that share the leg pivots (-2,12,0) and (2,12,0).
     */
    private static String voidArmorGeo() {
        return """
            {
              "format_version": "1.12.0",
              "minecraft:geometry": [
                {
                  "description": {
                    "identifier": "geometry.void_armor",
                    "texture_width": 16,
                    "texture_height": 16,
                    "visible_bounds_width": 3,
                    "visible_bounds_height": 4,
                    "visible_bounds_offset": [0, 1, 0]
                  },
                  "bones": [
                    {"name": "armorHead", "pivot": [0, 24, 0], "cubes": [{"origin": [-4.5, 24, -4.5], "size": [9, 9, 9], "uv": [0, 0]}]},
                    {"name": "armorBody", "pivot": [0, 24, 0], "cubes": [{"origin": [-4.5, 12, -2.5], "size": [9, 12, 5], "uv": [0, 0]}]},
                    {"name": "armorRightArm", "pivot": [-5, 22, 0], "cubes": [{"origin": [-8.5, 10, -2.5], "size": [4, 12, 5], "uv": [0, 0]}]},
                    {"name": "armorLeftArm", "pivot": [5, 22, 0], "cubes": [{"origin": [4.5, 10, -2.5], "size": [4, 12, 5], "uv": [0, 0]}]},
                    {"name": "armorRightLeg", "pivot": [-2, 12, 0], "cubes": [{"origin": [-4.5, 0, -2.5], "size": [4, 12, 5], "uv": [0, 0]}]},
                    {"name": "armorLeftLeg", "pivot": [2, 12, 0], "cubes": [{"origin": [0.5, 0, -2.5], "size": [4, 12, 5], "uv": [0, 0]}]},
                    {"name": "armorRightBoot", "pivot": [-2, 12, 0], "cubes": [{"origin": [-4.5, 0, -3], "size": [4, 4, 6], "uv": [0, 0]}]},
                    {"name": "armorLeftBoot", "pivot": [2, 12, 0], "cubes": [{"origin": [0.5, 0, -3], "size": [4, 4, 6], "uv": [0, 0]}]}
                  ]
                }
              ]
            }
            """;
    }

    /**
     * Only armorBody is animated: a two-second loop turning 3 degrees on Y and back, with equal
     * first and last frames.
     */
    private static String voidArmorAnimation() {
        return """
            {
              "format_version": "1.8.0",
              "animations": {
                "animation.void_armor.idle": {
                  "loop": true,
                  "animation_length": 2,
                  "bones": {
                    "armorBody": {
                      "rotation": {
                        "0.0": [0, 0, 0],
                        "1.0": [0, 3, 0],
                        "2.0": [0, 0, 0]
                      }
                    }
                  }
                }
              }
            }
            """;
    }

    /**
     * Six bones whose names are the keys used in valreriaGolemAnimation(). The cubes span y 0 to
     * 24 and x -7 to 7; by the 16-units-per-block rule in the mob readme, that is 1.5 blocks tall
     * and 0.875 blocks wide.
     */
    private static String valreriaGolemGeo() {
        return """
            {
              "format_version": "1.12.0",
              "minecraft:geometry": [
                {
                  "description": {
                    "identifier": "geometry.valreria_golem",
                    "texture_width": 16,
                    "texture_height": 16,
                    "visible_bounds_width": 3,
                    "visible_bounds_height": 3,
                    "visible_bounds_offset": [0, 1, 0]
                  },
                  "bones": [
                    {"name": "body", "pivot": [0, 12, 0], "cubes": [{"origin": [-4, 6, -3], "size": [8, 12, 6], "uv": [0, 6]}]},
                    {"name": "head", "pivot": [0, 18, 0], "cubes": [{"origin": [-3, 18, -3], "size": [6, 6, 6], "uv": [0, 0]}]},
                    {"name": "rightArm", "pivot": [-5, 17, 0], "cubes": [{"origin": [-7, 6, -2], "size": [3, 11, 4], "uv": [0, 6]}]},
                    {"name": "leftArm", "pivot": [5, 17, 0], "cubes": [{"origin": [4, 6, -2], "size": [3, 11, 4], "uv": [0, 6]}]},
                    {"name": "rightLeg", "pivot": [-2, 6, 0], "cubes": [{"origin": [-4, 0, -2], "size": [3, 6, 4], "uv": [0, 6]}]},
                    {"name": "leftLeg", "pivot": [2, 6, 0], "cubes": [{"origin": [1, 0, -2], "size": [3, 6, 4], "uv": [0, 6]}]}
                  ]
                }
              ]
            }
            """;
    }

    /**
     * Idle (2 s, head nods 3 degrees) and walk (1 s) loop. Walk swings each arm opposite to its
     * matching leg and the two sides in opposite phase. Attack (0.5 s) raises rightArm to -90 at
     * 0.25 s and back. Death (1 s) tips body to 85 degrees on Z and, not looping, ends there.
     */
    private static String valreriaGolemAnimation() {
        return """
            {
              "format_version": "1.8.0",
              "animations": {
                "animation.valreria_golem.idle": {
                  "loop": true,
                  "animation_length": 2,
                  "bones": {
                    "head": {
                      "rotation": {
                        "0.0": [0, 0, 0],
                        "1.0": [3, 0, 0],
                        "2.0": [0, 0, 0]
                      }
                    }
                  }
                },
                "animation.valreria_golem.walk": {
                  "loop": true,
                  "animation_length": 1,
                  "bones": {
                    "rightArm": {
                      "rotation": {
                        "0.0": [20, 0, 0],
                        "0.5": [-20, 0, 0],
                        "1.0": [20, 0, 0]
                      }
                    },
                    "leftArm": {
                      "rotation": {
                        "0.0": [-20, 0, 0],
                        "0.5": [20, 0, 0],
                        "1.0": [-20, 0, 0]
                      }
                    },
                    "rightLeg": {
                      "rotation": {
                        "0.0": [-25, 0, 0],
                        "0.5": [25, 0, 0],
                        "1.0": [-25, 0, 0]
                      }
                    },
                    "leftLeg": {
                      "rotation": {
                        "0.0": [25, 0, 0],
                        "0.5": [-25, 0, 0],
                        "1.0": [25, 0, 0]
                      }
                    }
                  }
                },
                "animation.valreria_golem.attack": {
                  "loop": false,
                  "animation_length": 0.5,
                  "bones": {
                    "rightArm": {
                      "rotation": {
                        "0.0": [0, 0, 0],
                        "0.25": [-90, 0, 0],
                        "0.5": [0, 0, 0]
                      }
                    }
                  }
                },
                "animation.valreria_golem.death": {
                  "loop": false,
                  "animation_length": 1,
                  "bones": {
                    "body": {
                      "rotation": {
                        "0.0": [0, 0, 0],
                        "1.0": [0, 0, 85]
                      }
                    }
                  }
                }
              }
            }
            """;
    }

    /**
     * Selects the drawing routine in writeTextureIfMissing, whose switch has one case for each of
     * these five constants.
     */
    private enum TextureShape {
        MATERIAL,
        TOOL,
        ARMOR,
        BLOCK,
        MOB
    }
}

/*
 * Builds a generated datapack of crafting recipes, an item tag of unused slot items, a pickaxe
 * mining tag and dripstone loot tables, and swaps it into place on disk as a small transaction.
 * prepare renders every file into a sorted map from relative path to JSON text. prepareReplacement
 * then repairs any interrupted earlier swap, compares that map with the pack already on disk, and
 * writes a staging copy only when something differs. The returned PreparedWrite must be committed,
 * which moves the old pack to a backup and the staging copy into place, and then finished, which
 * deletes the leftovers; rollback undoes a commit that has not been finished.
 */
package com.valreria.customitems;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_5218;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class RecipeDatapackGenerator {
    /**
     * Used for every file except the hidden-item tag. Output must be deterministic, because
     * matches compares file text exactly and any formatting change counts as a change that
     * rewrites the pack.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Used only by hiddenTagJson, which writes its tag on one line.
     */
    private static final Gson COMPACT_GSON = new GsonBuilder().create();
    /**
     * Relative pack path, and also the key in the output map; this file is written only when at
     * least one id is hidden.
     */
    static final String HIDDEN_TAG_PATH = "data/c/tags/item/hidden_from_recipe_viewers.json";
    static final String MINEABLE_TAG_PATH = "data/minecraft/tags/block/mineable/pickaxe.json";
    /**
     * Appended to the pack's directory name inside the transaction directory, e.g.
     * valreria_item_generated stages to valreria_item_generated.itemweaver-staging.
     */
    private static final String STAGING_SUFFIX = ".itemweaver-staging";
    private static final String BACKUP_SUFFIX = ".itemweaver-backup";

    private RecipeDatapackGenerator() {
    }

    /**
     * Uses the content root from ContentRepository, puts the pack at valreria_item_generated under
     * the path server.method_27050 returns for class_5218.field_24186, and hides the ids of
     * unassigned slots.
     */
    public static WriteResult write(MinecraftServer server, Map<String, CustomItemDefinition> definitions) throws IOException {
        return write(ContentRepository.contentRoot(server), server.method_27050(class_5218.field_24186).resolve("valreria_item_generated"), definitions, hiddenSlotItemIds());
    }

    /**
     * Puts the pack in generated_datapack under root and writes no hidden-item tag.
     */
    public static WriteResult write(Path root, Map<String, CustomItemDefinition> definitions) throws IOException {
        return write(root, root.resolve("generated_datapack"), definitions);
    }

    public static WriteResult write(Path root, Path pack, Map<String, CustomItemDefinition> definitions) throws IOException {
        return write(root, pack, definitions, List.of());
    }

    /**
     * Runs prepare, commit and finish in that order. An IOException from commit triggers rollback,
     * any rollback failure is attached to it as suppressed, and the original exception is
     * rethrown. If prepare throws, nothing has been swapped, so no rollback runs.
     */
    public static WriteResult write(Path root, Path pack, Map<String, CustomItemDefinition> definitions, Collection<String> hiddenItemIds) throws IOException {
        PreparedWrite prepared = prepare(root, pack, definitions, hiddenItemIds);
        try {
            prepared.commit();
            prepared.finish();
            return new WriteResult(prepared.changed());
        } catch (IOException ex) {
            rollbackAfterFailure(prepared, ex);
            throw ex;
        }
    }

    static PreparedWrite prepare(MinecraftServer server, Map<String, CustomItemDefinition> definitions) throws IOException {
        return prepare(ContentRepository.contentRoot(server), server.method_27050(class_5218.field_24186).resolve("valreria_item_generated"), definitions,
                hiddenSlotItemIds());
    }

    /** Ids of the slot items (items and mob spawn items) that no content is assigned to. */
    static List<String> hiddenSlotItemIds() {
        // A slot counts as used if item content or mob content occupies it; the TreeSet merges
        // both sets.
        Set<String> usedSlots = new TreeSet<>(CustomContentManager.itemSlotsInUse());
        usedSlots.addAll(CustomContentManager.mobSlotsInUse());
        Map<String, String> itemIdBySlot = new LinkedHashMap<>();
        // Spawn items are collected second, so a slot key present in both maps ends up with the
        // spawn item's id.
        collectSlotIds(ValreriaItems.allSlots(), itemIdBySlot);
        collectSlotIds(ValreriaMobs.allSpawnItems(), itemIdBySlot);
        return hiddenIds(itemIdBySlot, usedSlots);
    }

    /**
     * Keeps the id of every slot missing from usedSlots, in map order; e.g. {a=x:one, b=x:two}
     * with used {a} gives [x:two]. The returned list is unmodifiable.
     */
    static List<String> hiddenIds(Map<String, String> itemIdBySlot, Set<String> usedSlots) {
        List<String> hidden = new ArrayList<>();
        for (Map.Entry<String, String> entry : itemIdBySlot.entrySet()) {
            if (!usedSlots.contains(entry.getKey())) {
                hidden.add(entry.getValue());
            }
        }
        return List.copyOf(hidden);
    }

    private static void collectSlotIds(Map<String, class_1792> slots, Map<String, String> target) {
        for (Map.Entry<String, class_1792> entry : slots.entrySet()) {
            // Keys the string form of the id that class_7923.field_41178 gives for the item by
            // slot name; an existing key is overwritten.
            target.put(entry.getKey(), class_7923.field_41178.method_10221(entry.getValue()).toString());
        }
    }

    /**
     * replace is false, so this tag adds to other packs' entries for the same tag instead of
     * overriding them. The TreeSet sorts the ids and removes duplicates, and each entry is marked
     * not required.
     */
    static String hiddenTagJson(Collection<String> hiddenItemIds) {
        JsonObject json = new JsonObject();
        json.addProperty("replace", false);
        JsonArray values = new JsonArray();
        for (String id : new TreeSet<>(hiddenItemIds)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            entry.addProperty("required", false);
            values.add(entry);
        }
        json.add("values", values);
        return COMPACT_GSON.toJson(json);
    }

    static PreparedWrite prepare(Path root, Path pack, Map<String, CustomItemDefinition> definitions) throws IOException {
        return prepare(root, pack, definitions, List.of());
    }

    static PreparedWrite prepare(Path root, Path pack, Map<String, CustomItemDefinition> definitions, Collection<String> hiddenItemIds) throws IOException {
        // Sorted by relative path; this one map is both what gets written and what matches
        // compares against the existing pack.
        Map<String, String> output = new TreeMap<>();
        output.put("pack.mcmeta", packMetadata());
        // With no hidden ids the tag file is left out entirely, so a pack that still holds one no
        // longer matches and is rewritten without it.
        if (!hiddenItemIds.isEmpty()) {
            output.put(HIDDEN_TAG_PATH, hiddenTagJson(hiddenItemIds));
        }
        // Dripstone blocks: the pickaxe mining tag and a loot table for each slot.
        List<String> dripstoneSlots = dripstoneSlots(definitions);
        if (!dripstoneSlots.isEmpty()) {
            output.put(MINEABLE_TAG_PATH, mineableTagJson(dripstoneSlots));
            for (String slot : dripstoneSlots) {
                output.put("data/valreria_item/loot_table/blocks/" + slot + ".json", dripstoneLootTableJson(slot));
            }
        }
        // Definitions are visited in id order, so when several lack an item, the first by id is
        // the one that raises the exception.
        for (CustomItemDefinition definition : definitions.values().stream().sorted(Comparator.comparing(CustomItemDefinition::id)).toList()) {
            RecipeDefinition recipe = definition.recipe();
            // A definition without a recipe, or with a blank recipe type, produces no file.
            if (recipe == null || !recipe.isPresent()) continue;

            // A missing result or ingredient item aborts prepare before anything on disk is
            // touched, because prepareReplacement runs only after the whole map is built.
            class_1792 item = CustomContentManager.itemForContentId(definition.id()).orElseThrow(() -> new IOException("Recipe result content id '" + definition.id() + "' has no assigned item"));
            class_2960 resultId = class_7923.field_41178.method_10221(item);
            JsonObject json = toRecipeJson(recipe, resultId.toString());
            output.put("data/valreria_item/recipe/" + recipeFileName(resultId), GSON.toJson(json));
        }
        // For this entry point, transactions live in .itemweaver-transactions under the absolute,
        // normalized content root rather than beside the pack.
        return prepareReplacement(pack, output, root.toAbsolutePath().normalize().resolve(".itemweaver-transactions"));
    }

    /**
     * Collects the method_12832 part of the registered id of each dripstone definition's assigned
     * item. A definition with no item is skipped silently instead of failing as recipes do, and
     * duplicates are kept here but removed by mineableTagJson.
     */
    static List<String> dripstoneSlots(Map<String, CustomItemDefinition> definitions) {
        List<String> slots = new ArrayList<>();
        for (CustomItemDefinition definition : definitions.values()) {
            if (!definition.type().isDripstone()) continue;
            CustomContentManager.itemForContentId(definition.id())
                    .map(item -> class_7923.field_41178.method_10221(item).method_12832())
                    .ifPresent(slots::add);
        }
        return List.copyOf(slots);
    }

    /** Loot table of the block in a slot: it drops the item {@code valreria_item:<slot>} if the block survives the explosion. */
    static String dripstoneLootTableJson(String slot) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", "valreria_item:" + slot);

        JsonArray entries = new JsonArray();
        entries.add(entry);

        JsonObject condition = new JsonObject();
        condition.addProperty("condition", "minecraft:survives_explosion");
        JsonArray conditions = new JsonArray();
        conditions.add(condition);

        JsonObject pool = new JsonObject();
        // Exactly one roll and no bonus rolls, so the block drops a single item.
        pool.addProperty("rolls", 1);
        pool.addProperty("bonus_rolls", 0);
        pool.add("conditions", conditions);
        pool.add("entries", entries);

        JsonArray pools = new JsonArray();
        pools.add(pool);

        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:block");
        json.addProperty("random_sequence", "valreria_item:blocks/" + slot);
        json.add("pools", pools);
        return GSON.toJson(json);
    }

    /**
     * Each slot is prefixed with "valreria_item:". Slots are sorted, and duplicates collapse to a
     * single entry.
     */
    static String mineableTagJson(Collection<String> slots) {
        JsonObject json = new JsonObject();
        json.addProperty("replace", false);
        JsonArray values = new JsonArray();
        for (String slot : new TreeSet<>(slots)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", "valreria_item:" + slot);
            entry.addProperty("required", false);
            values.add(entry);
        }
        json.add("values", values);
        return GSON.toJson(json);
    }

    /**
     * The namespace is dropped: an id whose method_12832 part is ruby_sword gives ruby_sword.json.
     */
    static String recipeFileName(class_2960 registeredResultId) {
        return registeredResultId.method_12832() + ".json";
    }

    private static JsonObject toRecipeJson(RecipeDefinition recipe, String resultItem) throws IOException {
        JsonObject json = new JsonObject();
        // A null type counts as empty, and the type is trimmed and lowercased, so " Shapeless "
        // selects shapeless. Every other value, including an unknown one, builds a shaped recipe.
        String type = recipe.type() == null ? "" : recipe.type().trim().toLowerCase();
        // Counts below 1 are raised to 1, so both 0 and -3 give a count of 1.
        int count = Math.max(1, recipe.count());
        if ("shapeless".equals(type)) {
            json.addProperty("type", "minecraft:crafting_shapeless");
            JsonArray ingredients = new JsonArray();
            for (String ingredient : recipe.ingredients()) {
                ingredients.add(resolveItemId(ingredient));
            }
            json.add("ingredients", ingredients);
        } else {
            json.addProperty("type", "minecraft:crafting_shaped");
            JsonArray pattern = new JsonArray();
            // Pattern rows are copied as given and are not checked against the key map.
            for (String line : recipe.pattern()) {
                pattern.add(line);
            }
            json.add("pattern", pattern);
            JsonObject keys = new JsonObject();
            // Copying into a TreeMap serializes the keys in sorted order, which keeps the JSON
            // text the same across runs for matches.
            for (Map.Entry<String, String> entry : new TreeMap<>(recipe.keys()).entrySet()) {
                keys.addProperty(entry.getKey(), resolveItemId(entry.getValue()));
            }
            json.add("key", keys);
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", resultItem);
        result.addProperty("count", count);
        json.add("result", result);
        return json;
    }

    /**
     * Fails with an IOException naming the id when no item is assigned to it; in a recipe, the
     * first ingredient that fails aborts the whole prepare.
     */
    private static String resolveItemId(String id) throws IOException {
        return CustomContentManager.itemForContentId(id)
                .map(item -> class_7923.field_41178.method_10221(item).toString())
                .orElseThrow(() -> new IOException("Recipe ingredient '" + id + "' is not a registered item or loaded content id"));
    }

    /**
     * pack.mcmeta is always part of the output, so even an empty definition map yields a pack.
     */
    private static String packMetadata() {
        JsonObject packMcmeta = new JsonObject();
        JsonObject packObject = new JsonObject();
        packObject.addProperty("pack_format", 81);
        packObject.addProperty("description", "Generated recipes for ItemWeaver");
        packMcmeta.add("pack", packObject);
        return GSON.toJson(packMcmeta);
    }

    /**
     * Same prepare, commit, finish and rollback sequence as write, but for a map that is already
     * built, with the pack's parent as the transaction directory.
     */
    static boolean replaceIfChanged(Path pack, Map<String, String> output) throws IOException {
        PreparedWrite prepared = prepareReplacement(pack, output);
        try {
            prepared.commit();
            prepared.finish();
            return prepared.changed();
        } catch (IOException ex) {
            rollbackAfterFailure(prepared, ex);
            throw ex;
        }
    }

    private static PreparedWrite prepareReplacement(Path pack, Map<String, String> output) throws IOException {
        Path absolutePack = pack.toAbsolutePath().normalize();
        Path parent = absolutePack.getParent();
        if (parent == null) {
            throw new IOException("Generated datapack has no parent directory: " + pack);
        }
        return prepareReplacement(pack, output, parent);
    }

    private static PreparedWrite prepareReplacement(Path pack, Map<String, String> output, Path transactionDirectory) throws IOException {
        Path absolutePack = pack.toAbsolutePath().normalize();
        Path parent = absolutePack.getParent();
        if (parent == null) {
            throw new IOException("Generated datapack has no parent directory: " + pack);
        }

        Files.createDirectories(parent);
        Path absoluteTransactionDirectory = transactionDirectory.toAbsolutePath().normalize();
        Files.createDirectories(absoluteTransactionDirectory);
        Path staging = absoluteTransactionDirectory.resolve(absolutePack.getFileName() + STAGING_SUFFIX);
        Path backup = absoluteTransactionDirectory.resolve(absolutePack.getFileName() + BACKUP_SUFFIX);
        // Must run before matches, so a pack left in the backup by an interrupted commit is
        // restored before it is compared.
        recoverInterruptedSwap(absolutePack, staging, backup);

        // When the disk already holds exactly these files, changed is false, which turns commit
        // and rollback into no-ops.
        if (matches(absolutePack, output)) {
            return new PreparedWrite(absolutePack, staging, backup, false, true);
        }
        // Clears any old staging copy first; a failed write removes the partial staging tree and
        // rethrows.
        deleteDirectory(staging);
        try {
            writeOutput(staging, output);
        } catch (IOException ex) {
            deleteDirectoryQuietly(staging);
            throw ex;
        }
        // hadCurrent tells commit whether an old pack must first be moved to the backup.
        return new PreparedWrite(absolutePack, staging, backup, true, Files.exists(absolutePack));
    }

    /**
     * A rollback error never replaces the original failure; it is added to it as a suppressed
     * exception.
     */
    private static void rollbackAfterFailure(PreparedWrite prepared, IOException failure) {
        try {
            prepared.rollback();
        } catch (IOException rollbackFailure) {
            failure.addSuppressed(rollbackFailure);
        }
    }

    public record WriteResult(boolean changed) {
    }

    /**
     * changed and hadCurrent are fixed at preparation, while committed, previousMoved and finished
     * track progress so a repeated call skips work already done. The expected order is commit,
     * then finish on success or rollback on failure.
     */
    static final class PreparedWrite {
        private final Path pack;
        private final Path staging;
        private final Path backup;
        private final boolean changed;
        private final boolean hadCurrent;
        private boolean committed;
        /**
         * True while the old pack sits at the backup path and has not been moved back.
         */
        private boolean previousMoved;
        private boolean finished;

        private PreparedWrite(Path pack, Path staging, Path backup, boolean changed, boolean hadCurrent) {
            this.pack = pack;
            this.staging = staging;
            this.backup = backup;
            this.changed = changed;
            this.hadCurrent = hadCurrent;
        }

        boolean changed() {
            return this.changed;
        }

        /**
         * Moves the old pack, if any, to the backup, then moves staging to the pack path. A
         * failure in either move restores the previous state as far as it can and rethrows;
         * calling again after a success does nothing.
         */
        void commit() throws IOException {
            if (!this.changed || this.committed) return;
            try {
                if (this.hadCurrent) {
                    RecipeDatapackGenerator.moveDirectory(this.pack, this.backup);
                    this.previousMoved = true;
                }
                RecipeDatapackGenerator.moveDirectory(this.staging, this.pack);
                this.committed = true;
            } catch (IOException swapFailure) {
                this.restoreAfterFailedCommit(swapFailure);
                throw swapFailure;
            }
        }

        /**
         * Does nothing after finish or when nothing changed. If the old pack was moved, it removes
         * whatever is at the pack path and moves the backup back, and it then tries to delete
         * staging even if that step failed. If commit already restored the old pack, previousMoved
         * is false and only staging is cleaned; if that restore failed, this retries it.
         */
        void rollback() throws IOException {
            if (this.finished || !this.changed) return;
            IOException failure = null;
            try {
                if (this.committed || this.previousMoved) {
                    RecipeDatapackGenerator.deleteDirectory(this.pack);
                    if (this.previousMoved && this.hadCurrent && Files.exists(this.backup)) {
                        RecipeDatapackGenerator.moveDirectory(this.backup, this.pack);
                        this.previousMoved = false;
                    }
                }
            } catch (IOException ex) {
                failure = ex;
            }
            try {
                RecipeDatapackGenerator.deleteDirectory(this.staging);
            } catch (IOException ex) {
                if (failure == null) {
                    failure = ex;
                } else {
                    failure.addSuppressed(ex);
                }
            }
            if (failure != null) {
                throw failure;
            }
        }

        /**
         * Marks the swap final so a later rollback does nothing, then deletes staging and the
         * backup holding the old pack; deletion errors are only logged.
         */
        void finish() {
            if (this.finished) return;
            this.finished = true;
            RecipeDatapackGenerator.deleteDirectoryQuietly(this.staging);
            RecipeDatapackGenerator.deleteDirectoryQuietly(this.backup);
        }

        /**
         * If the old pack was never moved, the pack path is untouched and only staging needs
         * removing. Otherwise a failure in the restore is suppressed onto the swap failure, and
         * previousMoved stays true so rollback can try again.
         */
        private void restoreAfterFailedCommit(IOException swapFailure) {
            if (!this.previousMoved) {
                RecipeDatapackGenerator.deleteDirectoryQuietly(this.staging);
                return;
            }
            try {
                RecipeDatapackGenerator.deleteDirectory(this.pack);
                if (this.hadCurrent && Files.exists(this.backup)) {
                    RecipeDatapackGenerator.moveDirectory(this.backup, this.pack);
                    this.previousMoved = false;
                }
            } catch (IOException restoreFailure) {
                swapFailure.addSuppressed(restoreFailure);
            }
            RecipeDatapackGenerator.deleteDirectoryQuietly(this.staging);
        }
    }

    /**
     * Stale staging is always discarded. A backup with no pack means a run stopped between the two
     * moves of commit, so the backup becomes the pack again; otherwise the backup is an old copy
     * and is deleted.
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
     * True only when pack is a directory whose regular files have exactly the output's relative
     * paths and each file's UTF-8 text equals its string; an extra file, a missing file or any
     * text difference means a rewrite.
     */
    private static boolean matches(Path pack, Map<String, String> output) throws IOException {
        if (!Files.isDirectory(pack)) {
            return false;
        }
        Map<String, Path> existing = new LinkedHashMap<>();
        try (Stream<Path> stream = Files.walk(pack)) {
            for (Path path : stream.filter(Files::isRegularFile).toList()) {
                // Paths are stored with '/' separators so they compare equal to the output keys on
                // any platform.
                existing.put(toRelativeName(pack, path), path);
            }
        }
        if (!existing.keySet().equals(output.keySet())) {
            return false;
        }
        for (Map.Entry<String, String> entry : output.entrySet()) {
            Path path = existing.get(entry.getKey());
            if (entry.getValue().equals(Files.readString(path, StandardCharsets.UTF_8))) continue;
            return false;
        }
        return true;
    }

    private static void writeOutput(Path staging, Map<String, String> output) throws IOException {
        for (Map.Entry<String, String> entry : output.entrySet()) {
            // Each key must stay inside staging after normalizing: an absolute path is rejected,
            // and so is a/../../x, which normalizes to ../x.
            Path relative = Path.of(entry.getKey()).normalize();
            if (relative.isAbsolute() || relative.startsWith("..")) {
                throw new IOException("Invalid generated datapack path: " + entry.getKey());
            }
            Path target = staging.resolve(relative);
            Files.createDirectories(target.getParent());
            Files.writeString(target, entry.getValue(), StandardCharsets.UTF_8);
        }
    }

    private static String toRelativeName(Path root, Path path) {
        return root.relativize(path).toString().replace('\\', '/');
    }

    /**
     * Tries an atomic move first and falls back to a plain move where the file system refuses
     * atomic moves.
     */
    private static void moveDirectory(Path source, Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ex) {
            Files.move(source, target);
        }
    }

    private static void deleteDirectoryQuietly(Path path) {
        try {
            RecipeDatapackGenerator.deleteDirectory(path);
        } catch (IOException ex) {
            ValreriaItemMod.LOGGER.warn("Failed to clean temporary generated datapack directory {}", path, ex);
        }
    }

    /**
     * Sorting the walk in reverse puts every child before its parent, so each directory is empty
     * by the time it is deleted; a missing path is a no-op.
     */
    private static void deleteDirectory(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> stream = Files.walk(path)) {
            for (Path child : stream.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(child);
            }
        }
    }
}

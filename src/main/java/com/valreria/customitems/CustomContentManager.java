/*
 * Holds the active custom content as one Snapshot in a volatile field and replaces that field
 * whole. reload loads the content folder, assigns and saves slots, publishes the new snapshot,
 * then runs the caller's side effects; only after they commit does it push the snapshot to the
 * item components and block definitions and raise the generation counter. If the side effects
 * fail, the previous snapshot is put back and the side effects are rolled back. applySynced does
 * the same publish and apply with no saving and no side effects. Each reader copies the snapshot
 * into a local once, so every value it returns comes from a single snapshot.
 */
package com.valreria.customitems;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * The active custom content. All state sits in one immutable snapshot that a reload swaps whole,
 * so readers on any thread see either the old or the new content, never a mix.
 */
public final class CustomContentManager {
    /**
     * Volatile, so a snapshot swapped in under the class lock is visible to reader threads that
     * take no lock.
     */
    private static volatile Snapshot current = Snapshot.EMPTY;
    /**
     * Volatile for lock-free reads; it is only raised inside applyToRegistry, whose callers are
     * all synchronized, so the increment is never run by two threads at once.
     */
    private static volatile long generation;

    private CustomContentManager() {
    }

    /** Side effects prepared for content about to be applied; rolled back when applying fails. */
    public interface ReloadSideEffects {
        /**
         * Called right after prepare, while the new snapshot is already current; a throw here puts
         * the previous snapshot back and leads to rollback.
         */
        void commit() throws Exception;

        /**
         * Called only when prepare returned this object and prepare or commit then threw; its own
         * failure is logged, not rethrown.
         */
        void rollback() throws Exception;

        /**
         * Called once the item components and block definitions hold the new content; it declares
         * no checked exception, so anything it throws leaves reload.
         */
        void finish();
    }

    @FunctionalInterface
    public interface ReloadCallback {
        /**
         * Runs after the new snapshot is published, so lookups through this class during prepare
         * already see the new content.
         */
        ReloadSideEffects prepare(ContentLoadResult loaded) throws Exception;
    }

    public record Manifest(int count) {
    }

    public record ResolvedDropRule(class_1792 item, int amount, double chance) {
    }

    /** Drop rules of one block, and the item it drops itself (null when it does not). */
    public record BlockDropBehavior(List<ResolvedDropRule> rules, @Nullable class_1792 selfDrop) {
    }

    /**
     * Loads the server's content folder, assigns slots and applies it. On any failure the previous
     * content stays active and the result is not applied.
     */
    public static synchronized ContentLoadResult reload(MinecraftServer server, ReloadCallback callback) {
        Path root = ContentRepository.contentRoot(server);
        ContentLoadResult loaded;
        StableSlotAssignments.Assigned slots;
        try {
            loaded = ContentRepository.load(root);
            StableSlotAssignments assignments = StableSlotAssignments.read(root);
            // Slots are assigned against the assignments read from the content root, for every
            // loaded item definition and every mob id.
            slots = assignments.assignContent(loaded.items().values(), loaded.mobs().keySet());
            // Saved before the callback, which archives registry/ with this file for the clients.
            assignments.save(root);
        } catch (Exception ex) {
            ValreriaItemMod.LOGGER.error("ItemWeaver could not load custom content", ex);
            // A load, read or assignment failure returns an empty result whose one error is the
            // exception message ("null" when it has none); current is not touched, so the old
            // content stays.
            return new ContentLoadResult(Map.of(), Map.of(), List.of(), List.of(String.valueOf(ex.getMessage())));
        }
        // Errors collected by the load do not stop the reload; they are only logged and the loaded
        // content still goes on to be published.
        for (String error : loaded.errors()) {
            ValreriaItemMod.LOGGER.error("ItemWeaver: {}", error);
        }
        // Kept so a failing callback can put the old content back.
        Snapshot previous = current;
        current = Snapshot.of(loaded, slots);
        ReloadSideEffects sideEffects = null;
        try {
            sideEffects = callback.prepare(loaded);
            sideEffects.commit();
        } catch (Exception ex) {
            // The registry has not been applied yet at this point, so restoring the field is all
            // it takes to bring back the old content here.
            current = previous;
            ValreriaItemMod.LOGGER.error("ItemWeaver reload failed; the previous content stays active", ex);
            if (sideEffects != null) {
                try {
                    sideEffects.rollback();
                } catch (Exception rollbackFailure) {
                    ValreriaItemMod.LOGGER.error("ItemWeaver could not roll back the reload", rollbackFailure);
                }
            }
            // Returned without asApplied, unlike the success path.
            return loaded;
        }
        // Reached only after commit succeeded, so a failed reload never reaches the item
        // components or block definitions.
        applyToRegistry();
        sideEffects.finish();
        return loaded.asApplied(loaded.items(), loaded.mobs(), loaded.drops());
    }

    /**
     * Makes already loaded content active with the slot assignments saved beside it, writing
     * nothing (the client applies its server's synced cache this way).
     */
    public static synchronized void applySynced(Path root, ContentLoadResult loaded) throws IOException {
        // Reads the slot assignments but never saves them, and runs no side effects, so no
        // rollback is needed.
        current = Snapshot.of(loaded,
            StableSlotAssignments.read(root).assignContent(loaded.items().values(), loaded.mobs().keySet()));
        applyToRegistry();
    }

    private static void applyToRegistry() {
        // Read once so the components and block definitions both receive the same snapshot.
        Snapshot snapshot = current;
        ValreriaItemComponents.apply(snapshot.itemsBySlot, snapshot.mobsBySlot, snapshot.armorTextures);
        ValreriaItems.applyBlockDefinitions(snapshot.itemsBySlot);
        generation++;
    }

    public static long contentGeneration() {
        return generation;
    }

    public static Manifest manifest() {
        Snapshot snapshot = current;
        // Counts item definitions and mobs together, e.g. 12 items and 3 mobs give a count of 15.
        return new Manifest(snapshot.items.size() + snapshot.mobs.size());
    }

    /** GeckoLib is needed on clients when any item renders with it or any mob exists. */
    public static boolean requiresGeckoLib() {
        Snapshot snapshot = current;
        // One mob, or one item whose definition reports the GeckoLib renderer, is enough.
        return !snapshot.mobs.isEmpty()
            || snapshot.items.values().stream().anyMatch(CustomItemDefinition::usesGeckoRenderer);
    }

    /** A loaded content id, else a registered item id such as minecraft:stick; never air. */
    public static Optional<class_1792> itemForContentId(String id) {
        return itemFor(current, id);
    }

    /**
     * Tries a loaded item id first (its slot item), then a mob id (that mob's spawn item), and
     * only then the registry; null or blank ids give empty. An id that is loaded but whose slot
     * has no registered item also gives empty and never falls through to the registry.
     */
    private static Optional<class_1792> itemFor(Snapshot snapshot, String id) {
        if (id == null || id.isBlank()) return Optional.empty();
        String slot = snapshot.itemSlots.get(id);
        if (slot != null) return Optional.ofNullable(ValreriaItems.itemForSlot(slot));
        String mobSlot = snapshot.mobSlots.get(id);
        if (mobSlot != null) return Optional.ofNullable(ValreriaMobs.spawnItemForSlot(mobSlot));
        class_2960 registryId = class_2960.method_12829(id);
        // E.g. "minecraft:stick", which no loaded content uses, is looked up in the registry; an
        // id that does not parse, or air itself, gives empty.
        if (registryId == null || "minecraft:air".equals(registryId.toString())) return Optional.empty();
        return class_7923.field_41178.method_17966(registryId);
    }

    public static Optional<class_1299<DynamicMobEntity>> entityTypeForContentId(String id) {
        // Only loaded mob ids resolve; there is no registry fallback here.
        String slot = id == null ? null : current.mobSlots.get(id);
        return slot == null ? Optional.empty() : Optional.ofNullable(ValreriaMobs.entityTypeForSlot(slot));
    }

    public static Optional<CustomItemDefinition> definitionForSlot(String slot) {
        return slot == null ? Optional.empty() : Optional.ofNullable(current.itemsBySlot.get(slot));
    }

    public static Optional<CustomMobDefinition> mobDefinitionForSlot(String slot) {
        return slot == null ? Optional.empty() : Optional.ofNullable(current.mobsBySlot.get(slot));
    }

    /** Content id → slot item of one category, in load order. */
    public static Map<String, class_1792> loadedItems(ContentCategory category) {
        // Read once so the definitions and their slots come from the same snapshot.
        Snapshot snapshot = current;
        Map<String, class_1792> result = new LinkedHashMap<>();
        snapshot.items.forEach((id, definition) -> {
            // The category comes from the definition's kind; ids whose slot has no registered item
            // are left out of the result.
            if (ContentCategory.fromKind(definition.type()) == category) {
                class_1792 item = ValreriaItems.itemForSlot(snapshot.itemSlots.get(id));
                if (item != null) result.put(id, item);
            }
        });
        return result;
    }

    public static Map<String, CustomMobDefinition> loadedMobs() {
        // This is the Map.copyOf taken when the snapshot was built, so callers cannot change it.
        return current.mobs;
    }

    public static Collection<String> itemSlotsInUse() {
        return current.itemsBySlot.keySet();
    }

    public static Collection<String> mobSlotsInUse() {
        return current.mobsBySlot.keySet();
    }

    /** Armor texture → equipment material path such as armor_slot_007. */
    public static Map<String, String> armorTextureAssignments() {
        return current.armorTextures;
    }

    public static @Nullable BlockDropBehavior blockDropBehavior(class_2248 block) {
        return current.blockDrops.get(block);
    }

    /**
     * Content by id (items, mobs), id to slot, slot to definition, armor texture assignments and
     * resolved block drops. The slot maps and the drop map are filled before the snapshot is
     * published and are not written after that.
     */
    private record Snapshot(
        Map<String, CustomItemDefinition> items,
        Map<String, CustomMobDefinition> mobs,
        Map<String, String> itemSlots,
        Map<String, String> mobSlots,
        Map<String, CustomItemDefinition> itemsBySlot,
        Map<String, CustomMobDefinition> mobsBySlot,
        Map<String, String> armorTextures,
        Map<class_2248, BlockDropBehavior> blockDrops
    ) {
        /**
         * Active until the first reload or sync, so every lookup gives empty and every collection
         * is empty before then.
         */
        static final Snapshot EMPTY = new Snapshot(Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of(),
            Map.of(), Map.of());

        static Snapshot of(ContentLoadResult loaded, StableSlotAssignments.Assigned slots) {
            Map<String, String> itemSlots = new HashMap<>();
            Map<String, CustomItemDefinition> itemsBySlot = new LinkedHashMap<>();
            // Builds both directions at once: id to slot for lookups by content id, slot to
            // definition for the registry side.
            loaded.items().forEach((id, definition) -> {
                String slot = slots.items().get(id);
                itemSlots.put(id, slot);
                itemsBySlot.put(slot, definition);
            });
            Map<String, String> mobSlots = new HashMap<>();
            Map<String, CustomMobDefinition> mobsBySlot = new LinkedHashMap<>();
            loaded.mobs().forEach((id, definition) -> {
                String slot = slots.mobs().get(id);
                mobSlots.put(id, slot);
                mobsBySlot.put(slot, definition);
            });
            // blockDrops starts as an empty identity map and is filled by resolveDrops before the
            // snapshot is returned, so it is complete when it is published.
            Snapshot snapshot = new Snapshot(Map.copyOf(loaded.items()), Map.copyOf(loaded.mobs()), Map.copyOf(itemSlots),
                Map.copyOf(mobSlots), itemsBySlot, mobsBySlot, Map.copyOf(slots.armorTextures()), new IdentityHashMap<>());
            // This must run after the slot maps exist, because drops are resolved through this
            // snapshot and not through current, which may still hold the old content.
            snapshot.resolveDrops(loaded.drops());
            return snapshot;
        }

        /** Drop rules by block (content id or registry id), then the custom blocks that drop themselves. */
        private void resolveDrops(List<DropRule> drops) {
            Map<String, class_2248> dynamicBlocks = ValreriaItems.dynamicBlocks();
            // Keyed by block instance identity.
            Map<class_2248, List<ResolvedDropRule>> rules = new IdentityHashMap<>();
            for (DropRule rule : drops) {
                class_2248 block = blockFor(rule.block(), dynamicBlocks);
                Optional<class_1792> item = itemFor(this, rule.drop());
                // An unknown block or item is logged and skipped; one bad rule does not fail the
                // reload.
                if (block == null || item.isEmpty()) {
                    ValreriaItemMod.LOGGER.warn("ItemWeaver: drop rule {} -> {} names an unknown block or item",
                        rule.block(), rule.drop());
                    continue;
                }
                // Several rules for the same block add up in file order.
                rules.computeIfAbsent(block, ignored -> new ArrayList<>())
                    .add(new ResolvedDropRule(item.get(), rule.amount(), rule.chance()));
            }
            Map<class_2248, class_1792> selfDrops = new IdentityHashMap<>();
            itemsBySlot.forEach((slot, definition) -> {
                // Only the BLOCK kind is checked, so DRIPSTONE definitions never drop themselves
                // through this step.
                if (definition.type() == ContentKind.BLOCK && definition.dropSelf()) {
                    selfDrops.put(dynamicBlocks.get(slot), ValreriaItems.itemForSlot(slot));
                }
            });
            // A block with rules also gets its self drop: a custom ore with one rule and dropSelf
            // true ends up with that rule plus its own item.
            rules.forEach((block, list) -> blockDrops.put(block, new BlockDropBehavior(List.copyOf(list),
                selfDrops.get(block))));
            // putIfAbsent keeps the entries built from rules; self-dropping blocks with no rules
            // get an empty rule list.
            selfDrops.forEach((block, item) -> blockDrops.putIfAbsent(block, new BlockDropBehavior(List.of(), item)));
        }

        /**
         * A loaded content id maps to its dynamic block through its slot; any other id goes to the
         * registry lookup, and a null or unparsable id gives null.
         */
        private @Nullable class_2248 blockFor(String id, Map<String, class_2248> dynamicBlocks) {
            String slot = id == null ? null : itemSlots.get(id);
            if (slot != null) return dynamicBlocks.get(slot);
            class_2960 registryId = id == null ? null : class_2960.method_12829(id);
            return registryId == null ? null : class_7923.field_41175.method_17966(registryId).orElse(null);
        }
    }
}

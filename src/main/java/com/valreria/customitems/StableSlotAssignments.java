package com.valreria.customitems;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.IntStream;

/**
 * Permanent slot ownership, kept in registry/.itemweaver/slot-assignments.json (pool, then id, then
 * slot) and its .bak copy. An id keeps its slot for good and a slot once owned is never handed to
 * another id, even after that id's content is gone; a new id takes the lowest free slot of its pool.
 */
public final class StableSlotAssignments {
    private static final String FILE_NAME = "slot-assignments.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type TYPE = new TypeToken<TreeMap<String, TreeMap<String, String>>>() { }.getType();
    private final Map<String, Map<String, String>> pools;

    private StableSlotAssignments(Map<String, Map<String, String>> pools) {
        this.pools = pools;
    }

    /** Slots of loaded content: content id to item slot, mob id to mob slot, armor texture to armor material path. */
    public record Assigned(Map<String, String> items, Map<String, String> mobs, Map<String, String> armorTextures) {
    }

    public static Path internalDirectory(Path root) {
        return root.resolve("registry").resolve(".itemweaver");
    }

    /**
     * The saved assignments, from the backup when the main file is missing or damaged; none when
     * neither file exists. A damaged file without a usable backup is an error, never a fresh start.
     */
    public static StableSlotAssignments read(Path root) throws IOException {
        Path file = internalDirectory(root).resolve(FILE_NAME);
        Map<String, Map<String, String>> pools = parse(file);
        if (pools == null) {
            pools = parse(file.resolveSibling(FILE_NAME + ".bak"));
        }
        if (pools == null && (Files.exists(file) || Files.exists(file.resolveSibling(FILE_NAME + ".bak")))) {
            throw new IOException("Slot assignments " + file + " and its backup are unreadable");
        }
        return new StableSlotAssignments(pools == null ? new TreeMap<>() : pools);
    }

    private static Map<String, Map<String, String>> parse(Path file) {
        try {
            return Files.isRegularFile(file) ? GSON.fromJson(Files.readString(file), TYPE) : null;
        } catch (IOException | RuntimeException damaged) {
            return null;
        }
    }

    /** Writes the file and its .bak copy (both hold the same, since assignments only grow). */
    public void save(Path root) throws IOException {
        Path directory = internalDirectory(root);
        Files.createDirectories(directory);
        String json = GSON.toJson(pools);
        writeAtomically(directory.resolve(FILE_NAME + ".bak"), json);
        writeAtomically(directory.resolve(FILE_NAME), json);
    }

    private static void writeAtomically(Path target, String text) throws IOException {
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        Files.writeString(temp, text);
        try {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException atomicMoveFailed) {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Slots of the given ids in one pool, whose slots are listed lowest first. New ids are taken in
     * sorted order, so the same file and content always give the same result.
     *
     * @throws IllegalStateException when a new id finds no free slot
     */
    public Map<String, String> assign(String pool, Collection<String> ids, List<String> slots) {
        Map<String, String> owned = pools.computeIfAbsent(pool, ignored -> new TreeMap<>());
        Set<String> taken = new HashSet<>(owned.values());
        Iterator<String> free = slots.stream().filter(slot -> !taken.contains(slot)).iterator();
        Map<String, String> result = new LinkedHashMap<>();
        for (String id : new TreeSet<>(ids)) {
            String slot = owned.get(id);
            if (slot == null) {
                if (!free.hasNext()) {
                    throw new IllegalStateException("No free " + pool + " slot left for " + id + ": all "
                            + slots.size() + " are owned");
                }
                slot = free.next();
                owned.put(id, slot);
            }
            result.put(id, slot);
        }
        return result;
    }

    /**
     * Assigns the registered pools: items by kind, GeckoLib items in the GeckoLib pool of their kind
     * (kinds without one use the plain pool), mobs, and the armor texture of every armor item.
     */
    public Assigned assignContent(Collection<CustomItemDefinition> items, Collection<String> mobIds) {
        Map<ContentKind, Deque<String>> plain = ValreriaItems.availableSlotsByKind();
        Map<ContentKind, Deque<String>> gecko = ValreriaItems.availableGeckoSlotsByKind();
        Map<String, List<String>> poolSlots = new HashMap<>();
        Map<String, Set<String>> poolIds = new TreeMap<>();
        Set<String> armorTextures = new TreeSet<>();
        for (CustomItemDefinition definition : items) {
            boolean geo = definition.usesGeckoRenderer() && gecko.containsKey(definition.type());
            String pool = (geo ? "geo_" : "") + definition.type().name().toLowerCase(Locale.ROOT);
            poolSlots.computeIfAbsent(pool, ignored ->
                    List.copyOf((geo ? gecko : plain).getOrDefault(definition.type(), new ArrayDeque<>())));
            poolIds.computeIfAbsent(pool, ignored -> new TreeSet<>()).add(definition.id());
            if (definition.type().isArmor()) {
                armorTextures.add(definition.armorTexture());
            }
        }
        Map<String, String> itemSlots = new LinkedHashMap<>();
        poolIds.forEach((pool, ids) -> itemSlots.putAll(assign(pool, ids, poolSlots.get(pool))));
        List<String> armorSlots = IntStream.rangeClosed(1, ValreriaArmorMaterials.ARMOR_MATERIAL_SLOTS)
                .mapToObj(ValreriaArmorMaterials::materialPathForIndex).toList();
        return new Assigned(itemSlots, assign("mob", mobIds, List.copyOf(ValreriaMobs.availableSlots())),
                assign("armor_texture", armorTextures, armorSlots));
    }
}

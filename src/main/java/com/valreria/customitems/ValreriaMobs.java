/*
 * Registers a fixed pool of HOT_MOB_SLOTS entity types at startup, each with its own spawn item
 * under a zero-padded slot name. Both are recorded in insertion-ordered maps keyed by slot name,
 * and every slot name is queued in AVAILABLE_SLOTS. The accessors return copies or single lookups.
 * The mobs item group lists only the spawn items for slots that CustomContentManager reports as in
 * use, so register must run before the group is displayed.
 */
package com.valreria.customitems;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1588;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ValreriaMobs {
    private static final int HOT_MOB_SLOTS = 64;
    public static final class_5321<class_1761> MOBS_GROUP_KEY = class_5321.method_29179(
            class_7924.field_44688, ValreriaConstants.id("mobs"));
    private static final Map<String, class_1299<DynamicMobEntity>> ENTITY_TYPES_BY_SLOT = new LinkedHashMap<>();
    private static final Map<String, class_1792> SPAWN_ITEMS_BY_SLOT = new LinkedHashMap<>();
    /**
     * Slot names are queued in registration order, and availableSlots hands out a copy, so callers
     * cannot change this queue.
     */
    private static final Deque<String> AVAILABLE_SLOTS = new ArrayDeque<>();

    private ValreriaMobs() {
    }

    public static void register() {
        class_1299.class_4049<DynamicMobEntity> factory = ValreriaGeckoBridge.mobFactory();
        for (int i = 1; i <= HOT_MOB_SLOTS; i++) {
            String slot = slotName(i);
            class_5321<class_1299<?>> typeKey = class_5321.method_29179(class_7924.field_41266, ValreriaConstants.id(slot));
            // Every slot shares the same factory, category and 1.4 by 2.9 dimensions; only the
            // registry key differs between slots.
            class_1299<DynamicMobEntity> type = class_1299.class_1300.method_5903(factory, class_1311.field_6302)
                    .method_17687(1.4F, 2.9F)
                    .method_5905(typeKey);
            class_2378.method_10230(class_7923.field_41177, ValreriaConstants.id(slot), type);
            // Each type's default attributes start from class_1588.method_26918 with one
            // attribute's base set to 0.0.
            FabricDefaultAttributeRegistry.register(type, class_1588.method_26918()
                    .method_26868(class_5134.field_23718, 0.0D));
            ENTITY_TYPES_BY_SLOT.put(slot, type);
            AVAILABLE_SLOTS.add(slot);

            String eggSlot = spawnSlotName(i);
            class_1792.class_1793 eggSettings = new class_1792.class_1793()
                    .method_63686(class_5321.method_29179(class_7924.field_41197, ValreriaConstants.id(eggSlot)));
            class_1792 spawnItem = new DynamicMobSpawnItem(slot, type, eggSettings);
            class_2378.method_10230(class_7923.field_41178, ValreriaConstants.id(eggSlot), spawnItem);
            // The component baseline is taken right after the item is registered and before any
            // content assigns the slot.
            ValreriaItemComponents.snapshotBaseline(spawnItem);
            SPAWN_ITEMS_BY_SLOT.put(slot, spawnItem);
        }
        registerItemGroup();
    }

    /**
     * slotName(7) gives "hot_mob_007"; indexes above 999 are not padded further, they simply print
     * more digits.
     */
    public static String slotName(int index) { return "hot_mob_" + String.format(Locale.ROOT, "%03d", index); }
    public static String spawnSlotName(int index) { return "hot_mob_egg_" + String.format(Locale.ROOT, "%03d", index); }
    public static Deque<String> availableSlots() { return new ArrayDeque<>(AVAILABLE_SLOTS); }
    public static class_1299<DynamicMobEntity> entityTypeForSlot(String slot) { return ENTITY_TYPES_BY_SLOT.get(slot); }
    public static class_1792 spawnItemForSlot(String slot) { return SPAWN_ITEMS_BY_SLOT.get(slot); }
    public static Map<String, class_1792> allSpawnItems() { return Map.copyOf(SPAWN_ITEMS_BY_SLOT); }
    public static Collection<class_1299<DynamicMobEntity>> allEntityTypes() { return List.copyOf(ENTITY_TYPES_BY_SLOT.values()); }

    private static void registerItemGroup() {
        // Use the first spawn item (hot_mob_001) as the icon.
        class_1792 iconItem = SPAWN_ITEMS_BY_SLOT.values().iterator().next();
        class_2378.method_39197(class_7923.field_44687, MOBS_GROUP_KEY, FabricItemGroup.builder()
                .method_47320(() -> new class_1799(iconItem))
                .method_47321(class_2561.method_43471("itemGroup.valreria_item.mobs"))
                .method_47317((context, entries) -> CustomContentManager.mobSlotsInUse().stream()
                        .map(SPAWN_ITEMS_BY_SLOT::get)
                        .filter(Objects::nonNull)
                        .forEach(entries::method_45421))
                .method_47324());
    }
}

/*
 * Registers fixed pools of pre-named slots at startup: one item per slot, plus a backing block for
 * block and dripstone kinds. register() fills the slot maps and the per-kind name queues, then
 * builds four item groups that read those maps. Slot names are handed out only through copies of
 * the queues. Blocks take their definitions through applyBlockDefinitions. Each group asks
 * CustomContentManager for its contents whenever its entries are built.
 */
package com.valreria.customitems;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2766;
import net.minecraft.class_2960;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ValreriaItems {
	/**
	 * Number of slots created per kind; indices run from 1 to the count, so HOT_ITEM_SLOTS yields
	 * hot_item_001 through hot_item_2048.
	 */
	private static final int HOT_ITEM_SLOTS = 2048;
	private static final int HOT_BLOCK_SLOTS = 1024;
	private static final int HOT_DRIPSTONE_SLOTS = 128;
	private static final int HOT_TYPED_SLOTS = 512;
	private static final int HOT_GEO_ITEM_SLOTS = 512;
	private static final int HOT_GEO_TYPED_SLOTS = 512;

	public static final class_5321<class_1761> ITEMS_GROUP_KEY = class_5321.method_29179(class_7924.field_44688, ValreriaConstants.id("items"));
	public static final class_5321<class_1761> WEAPONS_TOOLS_GROUP_KEY = class_5321.method_29179(class_7924.field_44688, ValreriaConstants.id("weapons_and_tools"));
	public static final class_5321<class_1761> ARMORS_GROUP_KEY = class_5321.method_29179(class_7924.field_44688, ValreriaConstants.id("armors"));
	public static final class_5321<class_1761> BLOCKS_GROUP_KEY = class_5321.method_29179(class_7924.field_44688, ValreriaConstants.id("blocks"));
	/**
	 * Keyed by slot name in registration order, and holds the items from both the plain and the
	 * geo passes, so lookups here cover both pools.
	 */
	private static final Map<String, class_1792> ITEMS_BY_SLOT = new LinkedHashMap<>();
	private static final Map<String, class_2248> BLOCKS_BY_SLOT = new LinkedHashMap<>();
	/**
	 * Per kind, the slot names in ascending index order; callers only ever receive copies, through
	 * availableSlotsByKind.
	 */
	private static final Map<ContentKind, Deque<String>> SLOTS_BY_KIND = new EnumMap<>(ContentKind.class);
	private static final Map<ContentKind, Deque<String>> GECKO_SLOTS_BY_KIND = new EnumMap<>(ContentKind.class);

	private ValreriaItems() {
	}

	/**
	 * Must run once: a second call would add every slot name to the queues again and re-register
	 * the same ids. Both registration passes must come before registerItemGroups, whose icon
	 * lookup needs a non-empty ITEMS_BY_SLOT.
	 */
	public static void register() {
		registerKind(ContentKind.ITEM, HOT_ITEM_SLOTS, 64, 0);
		registerKind(ContentKind.BLOCK, HOT_BLOCK_SLOTS, 64, 0);
		registerKind(ContentKind.DRIPSTONE, HOT_DRIPSTONE_SLOTS, 64, 0);
		// Typed kinds pass maxDamage 4096, so baseSettings sets durability and ignores the
		// maxCount of 1.
		registerKind(ContentKind.SWORD, HOT_TYPED_SLOTS, 1, 4096);
		registerKind(ContentKind.PICKAXE, HOT_TYPED_SLOTS, 1, 4096);
		registerKind(ContentKind.AXE, HOT_TYPED_SLOTS, 1, 4096);
		registerKind(ContentKind.SHOVEL, HOT_TYPED_SLOTS, 1, 4096);
		registerKind(ContentKind.HOE, HOT_TYPED_SLOTS, 1, 4096);
		registerKind(ContentKind.HELMET, HOT_TYPED_SLOTS, 1, 4096);
		registerKind(ContentKind.CHESTPLATE, HOT_TYPED_SLOTS, 1, 4096);
		registerKind(ContentKind.LEGGINGS, HOT_TYPED_SLOTS, 1, 4096);
		registerKind(ContentKind.BOOTS, HOT_TYPED_SLOTS, 1, 4096);
		// Geo slots are created for ITEM and the nine tool and armor kinds only; block and
		// dripstone kinds get no geo variant.
		registerGeoKind(ContentKind.ITEM, HOT_GEO_ITEM_SLOTS, 64, 0);
		registerGeoKind(ContentKind.SWORD, HOT_GEO_TYPED_SLOTS, 1, 4096);
		registerGeoKind(ContentKind.PICKAXE, HOT_GEO_TYPED_SLOTS, 1, 4096);
		registerGeoKind(ContentKind.AXE, HOT_GEO_TYPED_SLOTS, 1, 4096);
		registerGeoKind(ContentKind.SHOVEL, HOT_GEO_TYPED_SLOTS, 1, 4096);
		registerGeoKind(ContentKind.HOE, HOT_GEO_TYPED_SLOTS, 1, 4096);
		registerGeoKind(ContentKind.HELMET, HOT_GEO_TYPED_SLOTS, 1, 4096);
		registerGeoKind(ContentKind.CHESTPLATE, HOT_GEO_TYPED_SLOTS, 1, 4096);
		registerGeoKind(ContentKind.LEGGINGS, HOT_GEO_TYPED_SLOTS, 1, 4096);
		registerGeoKind(ContentKind.BOOTS, HOT_GEO_TYPED_SLOTS, 1, 4096);
		registerItemGroups();
	}

	/**
	 * Each deque is copied, so callers may poll or remove names without draining the shared
	 * queues.
	 */
	public static Map<ContentKind, Deque<String>> availableSlotsByKind() {
		Map<ContentKind, Deque<String>> copy = new EnumMap<>(ContentKind.class);
		SLOTS_BY_KIND.forEach((kind, slots) -> copy.put(kind, new ArrayDeque<>(slots)));
		return copy;
	}

	public static Map<ContentKind, Deque<String>> availableGeckoSlotsByKind() {
		Map<ContentKind, Deque<String>> copy = new EnumMap<>(ContentKind.class);
		GECKO_SLOTS_BY_KIND.forEach((kind, slots) -> copy.put(kind, new ArrayDeque<>(slots)));
		return copy;
	}

	public static class_1792 itemForSlot(String slot) {
		return ITEMS_BY_SLOT.get(slot);
	}

	public static String slotName(ContentKind kind, int index) {
		// %03d pads to at least three digits: slotName(SWORD, 7) gives hot_sword_007, while
		// slotName(BLOCK, 1024) gives hot_block_1024 with no padding.
		return "hot_" + kind.name().toLowerCase(Locale.ROOT) + "_" + String.format(Locale.ROOT, "%03d", index);
	}

	public static String geckoSlotName(ContentKind kind, int index) {
		return "hot_geo_" + kind.name().toLowerCase(Locale.ROOT) + "_" + String.format(Locale.ROOT, "%03d", index);
	}

	public static Map<String, class_1792> allSlots() {
		// Immutable snapshot; unlike ITEMS_BY_SLOT, a map from Map.copyOf does not keep
		// registration order.
		return Map.copyOf(ITEMS_BY_SLOT);
	}

	/**
	 * Fallback contents for a group with no loaded items. List.of rejects null elements, so each
	 * named slot must already be registered or this throws. MOBS has no slots and yields an empty
	 * list.
	 */
	private static List<class_1792> representativeSlots(ContentCategory category) {
		return switch (category) {
			case ITEMS -> List.of(ITEMS_BY_SLOT.get("hot_item_001"), ITEMS_BY_SLOT.get("hot_item_002"), ITEMS_BY_SLOT.get("hot_item_003"));
			case BLOCKS -> List.of(ITEMS_BY_SLOT.get("hot_block_001"), ITEMS_BY_SLOT.get("hot_block_002"));
			case WEAPONS_AND_TOOLS -> List.of(
				ITEMS_BY_SLOT.get("hot_sword_001"),
				ITEMS_BY_SLOT.get("hot_pickaxe_001"),
				ITEMS_BY_SLOT.get("hot_axe_001"),
				ITEMS_BY_SLOT.get("hot_shovel_001"),
				ITEMS_BY_SLOT.get("hot_hoe_001")
			);
			case ARMORS -> List.of(
				ITEMS_BY_SLOT.get("hot_helmet_001"),
				ITEMS_BY_SLOT.get("hot_chestplate_001"),
				ITEMS_BY_SLOT.get("hot_leggings_001"),
				ITEMS_BY_SLOT.get("hot_boots_001")
			);
			case MOBS -> List.of();
		};
	}

	private static void registerKind(ContentKind kind, int count, int maxCount, int maxDamage) {
		Deque<String> slots = SLOTS_BY_KIND.computeIfAbsent(kind, ignored -> new ArrayDeque<>());

		for (int i = 1; i <= count; i++) {
			String slot = slotName(kind, i);
			class_1792.class_1793 settings = baseSettings(slot, maxCount, maxDamage);
			class_1792 item;
			// Dripstone is tested before block, so a kind that answers true to both gets the
			// dripstone block.
			if (kind.isDripstone()) {
				item = registerDripstoneSlot(slot, settings);
			} else if (kind.isBlock()) {
				item = registerBlockSlot(slot, settings);
			} else {
				item = new DynamicCustomItem(slot, settings);
			}
			class_2378.method_10230(class_7923.field_41178, ValreriaConstants.id(slot), item);
			ValreriaItemComponents.snapshotBaseline(item);
			ITEMS_BY_SLOT.put(slot, item);
			slots.add(slot);
		}
	}

	private static void registerGeoKind(ContentKind kind, int count, int maxCount, int maxDamage) {
		Deque<String> slots = GECKO_SLOTS_BY_KIND.computeIfAbsent(kind, ignored -> new ArrayDeque<>());
		for (int i = 1; i <= count; i++) {
			String slot = geckoSlotName(kind, i);
			class_1792.class_1793 settings = baseSettings(slot, maxCount, maxDamage);
			// The bridge may return null, and then the slot falls back to a plain
			// DynamicCustomItem, so every geo name still gets a registered item.
			class_1792 item = ValreriaGeckoBridge.create(kind, slot, settings);
			if (item == null) {
				item = new DynamicCustomItem(slot, settings);
			}
			class_2378.method_10230(class_7923.field_41178, ValreriaConstants.id(slot), item);
			ValreriaItemComponents.snapshotBaseline(item);
			ITEMS_BY_SLOT.put(slot, item);
			slots.add(slot);
		}
	}

	private static class_1792.class_1793 baseSettings(String slot, int maxCount, int maxDamage) {
		class_1792.class_1793 settings = new class_1792.class_1793()
			.method_63686(class_5321.method_29179(class_7924.field_41197, ValreriaConstants.id(slot)));
		// Durability and stack size exclude each other here, and a positive maxDamage wins: (1,
		// 4096) sets damage 4096, while (64, 0) sets a stack size of 64.
		if (maxDamage > 0) {
			settings.method_7895(maxDamage);
		} else {
			settings.method_7889(maxCount);
		}
		return settings;
	}

	private static class_1792 registerBlockSlot(String slot, class_1792.class_1793 itemSettings) {
		class_2960 id = ValreriaConstants.id(slot);
		// The same RuntimeProperties object goes to the block and to the light lambda. The lambda
		// reads it on each call, so definitions applied later change the light level without
		// rebuilding the block.
		DynamicCustomBlock.RuntimeProperties runtimeProperties = new DynamicCustomBlock.RuntimeProperties();
		class_2248 block = new DynamicCustomBlock(
			class_4970.class_2251.method_9637()
				.method_63500(class_5321.method_29179(class_7924.field_41254, id))
				.method_31710(class_3620.field_16014)
				.method_9626(class_2498.field_27197)
				.method_9629(1.5F, 6.0F)
				.method_9631(state -> runtimeProperties.lightLevel()),
			runtimeProperties
		);
		class_2378.method_10230(class_7923.field_41175, id, block);
		BLOCKS_BY_SLOT.put(slot, block);
		// The block is registered under the same id as its item, before the item itself is
		// registered by the caller.
		return new DynamicBlockItem(slot, block, itemSettings);
	}

	/**
	 * Returns a new mutable map in registration order, filtered by the runtime type of each block.
	 */
	public static Map<String, class_2248> dynamicBlocks() {
		Map<String, class_2248> blocks = new LinkedHashMap<>();
		BLOCKS_BY_SLOT.forEach((slot, block) -> {
			if (block instanceof DynamicCustomBlock) {
				blocks.put(slot, block);
			}
		});
		return blocks;
	}

	public static Map<String, class_2248> dripstoneBlocks() {
		Map<String, class_2248> blocks = new LinkedHashMap<>();
		BLOCKS_BY_SLOT.forEach((slot, block) -> {
			if (block instanceof DynamicDripstoneBlock) {
				blocks.put(slot, block);
			}
		});
		return blocks;
	}

	private static class_1792 registerDripstoneSlot(String slot, class_1792.class_1793 itemSettings) {
		class_2960 id = ValreriaConstants.id(slot);
		// Shared between the block and nothing else here, so the dripstone block's runtime state
		// changes only through applyDefinition.
		DynamicCustomBlock.RuntimeProperties runtimeProperties = new DynamicCustomBlock.RuntimeProperties();
		class_2248 block = new DynamicDripstoneBlock(
			class_4970.class_2251.method_9637()
			.method_63500(class_5321.method_29179(class_7924.field_41254, id))
			.method_31710(class_3620.field_15992)
				.method_51369()
				.method_51368(class_2766.field_12653)
				.method_22488()
				.method_9626(class_2498.field_28061)
				.method_9629(1.5F, 3.0F)
				.method_9624()
				.method_49229(class_4970.class_2250.field_10657)
				.method_50012(class_3619.field_15971)
				.method_26236((state, world, pos) -> false),
			runtimeProperties
		);
		class_2378.method_10230(class_7923.field_41175, id, block);
		BLOCKS_BY_SLOT.put(slot, block);
		return new DynamicBlockItem(slot, block, itemSettings);
	}

	/**
	 * A slot with no entry in definitionsBySlot passes null to applyDefinition; blocks of neither
	 * type are skipped.
	 */
	static void applyBlockDefinitions(Map<String, CustomItemDefinition> definitionsBySlot) {
		BLOCKS_BY_SLOT.forEach((slot, block) -> {
			CustomItemDefinition definition = definitionsBySlot.get(slot);
			if (block instanceof DynamicCustomBlock dynamicBlock) {
				dynamicBlock.applyDefinition(definition);
			} else if (block instanceof DynamicDripstoneBlock dripstoneBlock) {
				dripstoneBlock.applyDefinition(definition);
			}
		});
	}

	private static void registerItemGroups() {
		registerItemGroup(ITEMS_GROUP_KEY, "itemGroup.valreria_item.items", ContentCategory.ITEMS, "hot_item_001");
		registerItemGroup(WEAPONS_TOOLS_GROUP_KEY, "itemGroup.valreria_item.weapons_and_tools", ContentCategory.WEAPONS_AND_TOOLS, "hot_sword_001");
		registerItemGroup(ARMORS_GROUP_KEY, "itemGroup.valreria_item.armors", ContentCategory.ARMORS, "hot_chestplate_001");
		registerItemGroup(BLOCKS_GROUP_KEY, "itemGroup.valreria_item.blocks", ContentCategory.BLOCKS, "hot_block_001");
	}

	private static void registerItemGroup(class_5321<class_1761> key, String translationKey, ContentCategory category, String iconSlot) {
		// Falls back to the first registered item when the icon slot is missing; iterator().next()
		// throws if nothing has been registered yet.
		class_1792 iconItem = ITEMS_BY_SLOT.getOrDefault(iconSlot, ITEMS_BY_SLOT.values().iterator().next());
		class_2378.method_39197(
			class_7923.field_44687,
			key,
			FabricItemGroup.builder()
				.method_47320(() -> new class_1799(iconItem))
				.method_47321(class_2561.method_43471(translationKey))
				.method_47317((context, entries) -> {
					// Runs each time the group's entries are built, so it shows the content loaded
					// at that moment rather than at registration.
					Map<String, class_1792> loaded = CustomContentManager.loadedItems(category);
					// With nothing loaded, the group shows the placeholder slots instead of
					// appearing empty.
					if (loaded.isEmpty()) {
						representativeSlots(category).forEach(entries::method_45421);
					} else {
						loaded.values().forEach(entries::method_45421);
					}
				})
				.method_47324()
		);
	}

}

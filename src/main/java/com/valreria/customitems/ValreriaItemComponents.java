/*
 * Makes each slot item's components replaceable at runtime. snapshotBaseline writes a
 * ReloadableComponentMap over the item's component field by reflection. apply then rebuilds every
 * slot item and mob spawn item from that baseline: a slot with a definition gets the baseline plus
 * its name, rarity, stack and durability rules and its kind-specific attribute, tool, equipment
 * and repair components. A slot without a definition gets the bare baseline back. swap skips any
 * item that was never passed through snapshotBaseline, so snapshotBaseline must run on an item
 * before apply can change it.
 */
package com.valreria.customitems;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.class_10192;
import net.minecraft.class_1304;
import net.minecraft.class_1322;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_5134;
import net.minecraft.class_6862;
import net.minecraft.class_6885;
import net.minecraft.class_7923;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.class_9323;
import net.minecraft.class_9334;
import net.minecraft.class_9424;
import net.minecraft.class_9890;

/**
 * Lays a ReloadableComponentMap over each slot item's registered components and, on every applied
 * reload, swaps in the baseline plus what the slot's definition sets.
 */
final class ValreriaItemComponents {
    /** Item's final components field, found by type so it works under any mapping. */
    private static final Field COMPONENTS = Arrays.stream(class_1792.class.getDeclaredFields())
            .filter(field -> field.getType() == class_9323.class && !Modifier.isStatic(field.getModifiers()))
            .findFirst().orElseThrow();

    static {
        // Lets the reflective set in snapshotBaseline write the field despite its access modifiers
        // and its final flag; without this, every set would throw IllegalAccessException.
        COMPONENTS.setAccessible(true);
    }

    private ValreriaItemComponents() {
    }

    static void snapshotBaseline(class_1792 item) {
        try {
            // The item's map at this moment becomes the baseline that every later apply starts
            // from.
            COMPONENTS.set(item, new ReloadableComponentMap(item.method_57347()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot replace the components of " + item, e);
        }
    }

    static void apply(Map<String, CustomItemDefinition> definitionsBySlot, Map<String, CustomMobDefinition> mobsBySlot,
                      Map<String, String> armorMaterialByTexture) {
        // README.txt: tools and armour are repaired with amethyst shard.
        class_9890 repair = new class_9890(class_6885.method_40246(class_7923.field_41178.method_47983(class_1802.field_27063)));
        // Every registered slot is visited, not only the defined ones, so a slot whose definition
        // disappeared in a reload falls back to its baseline.
        ValreriaItems.allSlots().forEach((slot, item) -> {
            CustomItemDefinition definition = definitionsBySlot.get(slot);
            swap(item, definition == null ? null
                    : base -> itemComponents(base, definition, armorMaterialByTexture, repair));
        });
        ValreriaMobs.allSpawnItems().forEach((slot, item) -> {
            CustomMobDefinition mob = mobsBySlot.get(slot);
            swap(item, mob == null ? null : base -> class_9323.method_57827().method_57839(base)
                    .method_57840(class_9334.field_50239, class_2561.method_43470(mob.displayName())).method_57838());
        });
    }

    /** A null change puts the baseline back. */
    private static void swap(class_1792 item, UnaryOperator<class_9323> change) {
        // Each change starts from the baseline rather than the current map, so components set by
        // an earlier reload never carry over; items without a ReloadableComponentMap are left as
        // they are.
        if (item.method_57347() instanceof ReloadableComponentMap map) {
            map.replace(change == null ? map.baseline() : change.apply(map.baseline()));
        }
    }

    private static class_9323 itemComponents(class_9323 base, CustomItemDefinition definition,
                                             Map<String, String> armorMaterialByTexture, class_9890 repair) {
        ContentKind kind = definition.type();
        class_9323.class_9324 builder = class_9323.method_57827().method_57839(base)
                .method_57840(class_9334.field_50239, class_2561.method_43470(definition.displayName()))
                .method_57840(class_9334.field_50073, rarity(definition.rarity()));
        // A damageable item never stacks; durability 0 keeps the slot's own durability, if any.
        boolean damageable = definition.durability() > 0 || base.method_58694(class_9334.field_50072) != null;
        if (definition.durability() > 0) {
            builder.method_57840(class_9334.field_50072, definition.durability());
        }
        // Example: durability 250 with stackSize 16 gives a stack size of 1, while durability 0 on
        // a baseline without durability keeps 16.
        builder.method_57840(class_9334.field_50071, damageable ? 1 : definition.stackSize());
        if (kind.isTool()) {
            // The definition's attack damage and attack speed become attribute modifiers under
            // identifiers taken from static fields of class_1792, and the mining speed goes into
            // the tool component.
            builder.method_57840(class_9334.field_49636, class_9285.method_57480()
                    .method_57487(class_5134.field_23721, modifier(class_1792.field_8006, definition.attackDamage()), class_9274.field_49217)
                    .method_57487(class_5134.field_23723, modifier(class_1792.field_8001, definition.attackSpeed()), class_9274.field_49217)
                    .method_57486());
            builder.method_57840(class_9334.field_50077, tool(kind, (float) definition.miningSpeed()));
        } else if (kind.isArmor()) {
            // HELMET, CHESTPLATE and LEGGINGS each map to their own slot; any other armor kind
            // takes the default branch.
            class_1304 slot = switch (kind) {
                case HELMET -> class_1304.field_6169;
                case CHESTPLATE -> class_1304.field_6174;
                case LEGGINGS -> class_1304.field_6172;
                default -> class_1304.field_6166;
            };
            class_9274 group = class_9274.method_59524(slot);
            // All three armor modifiers share one id per kind, for example
            // valreria_item:armor.helmet, so each armor kind has its own id.
            class_2960 id = ValreriaConstants.id("armor." + kind.name().toLowerCase(Locale.ROOT));
            builder.method_57840(class_9334.field_49636, class_9285.method_57480()
                    .method_57487(class_5134.field_23724, modifier(id, definition.armor()), group)
                    .method_57487(class_5134.field_23725, modifier(id, definition.toughness()), group)
                    .method_57487(class_5134.field_23718, modifier(id, definition.knockbackResistance()), group)
                    .method_57486());
            class_10192.class_10217 equippable = class_10192.method_64202(slot);
            // The texture-to-material map comes from the slot assignments; a texture with no
            // assigned material builds the equippable without calling equipmentAssetForIndex.
            String material = armorMaterialByTexture.get(definition.armorTexture());
            if (material != null) {
                // Material paths end in the index: armor_slot_007 is 7.
                equippable.method_64204(ValreriaArmorMaterials.equipmentAssetForIndex(
                        Integer.parseInt(material.substring(material.lastIndexOf('_') + 1))));
            }
            builder.method_57840(class_9334.field_54196, equippable.method_64203());
        }
        // Only tools and armor get the repair component; other kinds keep whatever their baseline
        // holds.
        if (kind.isTool() || kind.isArmor()) {
            builder.method_57840(class_9334.field_53696, repair);
        }
        return builder.method_57838();
    }

    private static class_1322 modifier(class_2960 id, double value) {
        return new class_1322(id, value, class_1322.class_1323.field_6328);
    }

    /**
     * A digger mines and drops its mineable tag at the given speed. A sword has no rules, so the
     * speed applies to every block, and like vanilla swords it breaks nothing in creative.
     */
    private static class_9424 tool(ContentKind kind, float speed) {
        // Only the four digger kinds have a tag; swords and any other tool kind get null and take
        // the branch without rules.
        class_6862<class_2248> mineable = switch (kind) {
            case PICKAXE -> class_3481.field_33715;
            case AXE -> class_3481.field_33713;
            case SHOVEL -> class_3481.field_33716;
            case HOE -> class_3481.field_33714;
            default -> null;
        };
        if (mineable == null) {
            return new class_9424(List.of(), speed, 2, false);
        }
        // One rule pairs the kind's mineable tag with the definition's speed, while the other
        // constructor values stay fixed for every digger.
        return new class_9424(List.of(class_9424.class_9425.method_58431(class_7923.field_41175.method_46735(mineable), speed)),
                1.0F, 1, true);
    }

    /** Unknown or missing names are common. */
    private static class_1814 rarity(String name) {
        // The name is trimmed and lower-cased first, so " Rare " and EPIC match their cases; null,
        // empty or unrecognised names take the default branch.
        return switch (name == null ? "" : name.trim().toLowerCase(Locale.ROOT)) {
            case "uncommon" -> class_1814.field_8907;
            case "rare" -> class_1814.field_8903;
            case "epic" -> class_1814.field_8904;
            default -> class_1814.field_8906;
        };
    }
}

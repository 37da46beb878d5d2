/*
 * Takes its slot from the entity type's registry path and looks up the name, dimensions,
 * attributes and drops by that slot whenever they are needed. Attribute bases and full health are
 * copied in method_5943 before the superclass runs, while dimensions are read from the definition
 * each time method_55694 is asked. On death on a class_3218 level, the drop rules are rolled,
 * merged per item and spawned as item entities within per-death caps. Without a definition, name
 * and dimensions fall back to the superclass and no attributes or drops are applied.
 */
package com.valreria.customitems;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1266;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1315;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1400;
import net.minecraft.class_1542;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/// One registry entity class serves all slots and reads current definition and
/// drop state at runtime rather than binding values at construction.
public class DynamicMobEntity extends class_1588 {
    /**
     * Budgets shared by all rules of one death; dropping stops as soon as either one runs out.
     */
    private static final int MAX_DROP_ITEMS_PER_DEATH = 128;
    private static final int MAX_DROP_ENTITIES_PER_DEATH = 32;
    private final String slot;

    public DynamicMobEntity(class_1299<? extends DynamicMobEntity> type, class_1937 level) {
        super(type, level);
        // The slot is the path part of the type's registry id, so each registered type maps to
        // exactly one slot.
        slot = class_7923.field_41177.method_10221(type).method_12832();
        // Called after slot is assigned, so the refresh can read this slot's definition size.
        method_18382();
    }

    public String valreriaSlot() { return slot; }

    @Override protected class_2561 method_23315() {
        return CustomContentManager.mobDefinitionForSlot(slot)
                .map(definition -> (class_2561) class_2561.method_43470(definition.displayName()))
                .orElseGet(super::method_23315);
    }

    @Override protected void method_5959() {
        field_6201.method_6277(1, new class_1347(this));
        field_6201.method_6277(2, new class_1366(this, 1.0D, false));
        field_6201.method_6277(3, new class_1394(this, 1.0D));
        field_6201.method_6277(4, new class_1361(this, class_1657.class, 8.0F));
        field_6201.method_6277(5, new class_1376(this));
        field_6185.method_6277(1, new class_1400<>(this, class_1657.class, true));
    }

    @Override
    protected class_4048 method_55694(class_4050 pose) {
        // Width and height are already clamped to 0.5 to 8 by CustomMobDefinition; the pose is
        // ignored whenever a definition exists.
        return CustomContentManager.mobDefinitionForSlot(slot)
                .map(definition -> class_4048.method_18385((float) definition.width(), (float) definition.height()))
                .orElseGet(() -> super.method_55694(pose));
    }

    @Override
    @Nullable public class_1315 method_5943(class_5425 level, class_1266 difficulty,
                                           class_3730 spawnReason, @Nullable class_1315 spawnData) {
        // applyDefinition is called only from here, so attributes are set once per spawn rather
        // than tracked live.
        applyDefinition();
        return super.method_5943(level, difficulty, spawnReason, spawnData);
    }

    /// Copies the definition's attribute bases, restores full health and
    /// recomputes the dimensions.
    private void applyDefinition() {
        CustomContentManager.mobDefinitionForSlot(slot).ifPresent(definition -> {
            setAttributeBase(class_5134.field_23716, definition.health());
            setAttributeBase(class_5134.field_23721, definition.attackDamage());
            setAttributeBase(class_5134.field_23719, definition.movementSpeed());
            setAttributeBase(class_5134.field_23717, definition.followRange());
            setAttributeBase(class_5134.field_23718, definition.knockbackResistance());
            // Runs after the attribute bases change, so the value read from method_6063 already
            // reflects the new health base.
            method_6033(method_6063());
            method_18382();
        });
    }

    private void setAttributeBase(class_6880<class_1320> attribute,
                                  double value) {
        class_1324 instance = method_5996(attribute);
        // A null instance means the entity lacks that attribute, and the value is skipped without
        // error.
        if (instance != null) instance.method_6192(value);
    }

    @Override
    public void method_6078(class_1282 source) {
        super.method_6078(source);
        // Drops are rolled only on a class_3218 level; elsewhere only the superclass runs.
        if (!(method_37908() instanceof class_3218 serverLevel)) return;
        CustomContentManager.mobDefinitionForSlot(slot).ifPresent(definition ->
                dropRules(serverLevel, definition.drops()));
    }

    private void dropRules(class_3218 level, Iterable<MobDropRule> rules) {
        Map<class_1792, Integer> successfulDrops = new LinkedHashMap<>();
        for (MobDropRule rule : rules) {
            // The chance is a percentage: nextDouble(100) lies in [0, 100), so 25 passes about a
            // quarter of the time, 0 never passes and 100 always passes.
            if (ThreadLocalRandom.current().nextDouble(100.0D) >= rule.chance()) continue;
            // Rules for the same item are summed, so rules of 3 and 5 become one entry of 8; ids
            // that resolve to no item are dropped, and LinkedHashMap keeps first-rule order.
            CustomContentManager.itemForContentId(rule.item())
                    .ifPresent(item -> successfulDrops.merge(item, rule.amount(), Integer::sum));
        }
        int remainingItems = MAX_DROP_ITEMS_PER_DEATH;
        int remainingEntities = MAX_DROP_ENTITIES_PER_DEATH;
        for (Map.Entry<class_1792, Integer> entry : successfulDrops.entrySet()) {
            // Trace: entries of 100 and 50 against a budget of 128 give 100 items, then min(50,
            // 28) = 28; the loop stops once either budget reaches zero.
            int amount = Math.min(entry.getValue(), remainingItems);
            int spawned = dropStacks(level, entry.getKey(), amount, remainingEntities);
            remainingItems -= amount;
            remainingEntities -= spawned;
            if (remainingItems == 0 || remainingEntities == 0) break;
        }
    }

    /// Splits the amount by the item's own maximum stack size, spawning at most
    /// `maxEntities` item entities. Returns the number of entities spawned.
    private int dropStacks(class_3218 level, class_1792 item, int remainingItems, int maxEntities) {
        if (remainingItems < 0) remainingItems = 0;
        // The stack size is read from a fresh stack of the item and kept at least 1, so each loop
        // pass removes at least one item.
        int maxStackSize = Math.max(1, new class_1799(item).method_7914());
        int spawnedEntities = 0;
        // Example: 100 items with a stack size of 64 spawn stacks of 64 and 36, which is two
        // entities.
        while (remainingItems > 0 && spawnedEntities < maxEntities) {
            int amount = Math.min(remainingItems, maxStackSize);
            class_1542 drop = new class_1542(level, method_23317(), method_23318() + 0.5, method_23321(),
                    new class_1799(item, amount));
            drop.method_6988();
            level.method_8649(drop);
            remainingItems -= amount;
            spawnedEntities++;
        }
        return spawnedEntities;
    }
}

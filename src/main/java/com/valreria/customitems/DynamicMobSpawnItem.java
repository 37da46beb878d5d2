/*
 * Spawn item that, when used on a class_3218 level, creates this slot's entity type one step from
 * the clicked position and then consumes a stack item as described below. Use on any other level
 * returns field_5812 without spawning, and a failed spawn returns field_5814 with the stack
 * untouched. Debug tooltips add the mob definition's id when the config enables them.
 */
package com.valreria.customitems;

import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3730;

/// Spawn item bound to one slot's entity type.
public class DynamicMobSpawnItem extends class_1792 {
    private final String slot;
    /**
     * Bound once at construction, whereas tooltips look up the definition by slot on each call.
     */
    private final class_1299<DynamicMobEntity> entityType;

    public DynamicMobSpawnItem(String slot, class_1299<DynamicMobEntity> entityType, class_1792.class_1793 settings) {
        super(settings);
        this.slot = slot;
        this.entityType = entityType;
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 displayComponent,
                             Consumer<class_2561> tooltipAdder, class_1836 type) {
        super.method_67187(stack, context, displayComponent, tooltipAdder, type);
        if (!ValreriaConfig.current().showDebugTooltips()) return;
        CustomContentManager.mobDefinitionForSlot(slot).ifPresent(definition ->
                tooltipAdder.accept(class_2561.method_43470("ID: " + definition.id())));
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        if (!(context.method_8045() instanceof class_3218 serverLevel)) return class_1269.field_5812;
        // The target is one step from method_8037 in the method_8038 direction.
        class_2338 spawnPos = context.method_8037().method_10093(context.method_8038());
        // A null result from method_47821 means no entity was created, so nothing is consumed.
        if (entityType.method_47821(serverLevel, spawnPos, class_3730.field_16465) == null) {
            return class_1269.field_5814;
        }
        // One item is used per spawn unless the player is in creative mode. With no player, it is
        // always used.
        if (context.method_8036() == null || !context.method_8036().method_31549().field_7477) {
            // Reached only after a successful spawn, so a failed attempt never costs an item.
            context.method_8041().method_7934(1);
        }
        return class_1269.field_5812;
    }
}

/*
 * Adds two debug tooltip lines, the content id and the lowercased type name, after the superclass
 * lines when the current config enables debug tooltips. The definition is looked up by slot on
 * every tooltip build rather than stored in the item.
 */
package com.valreria.customitems;

import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/// Item whose debug tooltip reads the slot's live definition.
public class DynamicCustomItem extends class_1792 {
    private final String slot;

    public DynamicCustomItem(String slot, class_1792.class_1793 settings) {
        super(settings);
        this.slot = slot;
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 displayComponent,
                             Consumer<class_2561> tooltipAdder, class_1836 type) {
        super.method_67187(stack, context, displayComponent, tooltipAdder, type);
        if (!ValreriaConfig.current().showDebugTooltips()) return;
        // If no definition is mapped to the slot, only the superclass lines are shown.
        CustomContentManager.definitionForSlot(slot).ifPresent(definition -> {
            tooltipAdder.accept(class_2561.method_43470("ID: " + definition.id()));
            tooltipAdder.accept(class_2561.method_43470("Type: "
                    + definition.type().name().toLowerCase()));
        });
    }

    public String slot() { return slot; }
}

/*
 * Stores the slot string given at construction, passes the block and settings straight to the
 * superclass, and returns the slot unchanged through slot().
 */
package com.valreria.customitems;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;

/// Block item that remembers its assigned slot.
public class DynamicBlockItem extends class_1747 {
    private final String slot;

    public DynamicBlockItem(String slot, class_2248 block, class_1792.class_1793 settings) {
        super(block, settings);
        this.slot = slot;
    }

    public String slot() {
        return slot;
    }
}

/*
 * Names the armor equipment asset for each numbered armor slot.
 */
package com.valreria.customitems;

import java.util.Locale;

import net.minecraft.class_10191;
import net.minecraft.class_10394;
import net.minecraft.class_5321;

public final class ValreriaArmorMaterials {
    /** Number of slots reserved for armor equipment assets. */
    public static final int ARMOR_MATERIAL_SLOTS = 512;

    private ValreriaArmorMaterials() {
    }

    public static String materialPathForIndex(int index) {
        // Zero-pads the index to three digits: 7 gives armor_slot_007, and 511, the last of the
        // 512 slots, gives armor_slot_511.
        return "armor_slot_" + String.format(Locale.ROOT, "%03d", index);
    }

    public static class_5321<class_10394> equipmentAssetForIndex(int index) {
        return class_5321.method_29179(class_10191.field_55214, ValreriaConstants.id(materialPathForIndex(index)));
    }
}

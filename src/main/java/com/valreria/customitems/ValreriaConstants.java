package com.valreria.customitems;

import net.minecraft.class_2960;

public final class ValreriaConstants {
    public static final String MOD_ID = "valreria_item";

    private ValreriaConstants() {
    }

    /** An identifier in the mod's namespace, e.g. id("hot_item_001") is valreria_item:hot_item_001. */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}

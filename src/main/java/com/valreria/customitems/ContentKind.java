package com.valreria.customitems;

/** Kind of an item definition; the JSON "type" is the lower-case name. */
public enum ContentKind {
    ITEM, BLOCK, DRIPSTONE, SWORD, PICKAXE, AXE, SHOVEL, HOE, HELMET, CHESTPLATE, LEGGINGS, BOOTS;

    public boolean isBlock() {
        return this == BLOCK || this == DRIPSTONE;
    }

    public boolean isDripstone() {
        return this == DRIPSTONE;
    }

    public boolean isTool() {
        return this == SWORD || this == PICKAXE || this == AXE || this == SHOVEL || this == HOE;
    }

    public boolean isArmor() {
        return this == HELMET || this == CHESTPLATE || this == LEGGINGS || this == BOOTS;
    }
}

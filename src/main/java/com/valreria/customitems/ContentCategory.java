package com.valreria.customitems;

/**
 * Category a piece of custom content belongs to.
 */
public enum ContentCategory {
    ITEMS,
    WEAPONS_AND_TOOLS,
    ARMORS,
    BLOCKS,
    MOBS;

    /**
     * Category for content of a given kind: blocks first, then armour, then tools, everything else is an item.
     */
    public static ContentCategory fromKind(ContentKind kind) {
        // A kind that passes several checks takes the first matching category in this order.
        if (kind.isBlock()) {
            return BLOCKS;
        }
        if (kind.isArmor()) {
            return ARMORS;
        }
        if (kind.isTool()) {
            return WEAPONS_AND_TOOLS;
        }
        return ITEMS;
    }
}

package com.valreria.customitems;

/** One mob drop: item is a content id or a registry id, chance a percentage. */
public record MobDropRule(String item, int amount, double chance) {
}

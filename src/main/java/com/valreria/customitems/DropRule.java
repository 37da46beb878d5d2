package com.valreria.customitems;

/// One configured block drop. The amount is clamped to 1..64 and the chance
/// to a 0..100 percentage.
public record DropRule(String block, String drop, int amount, double chance) {
    public static final int MAX_AMOUNT = 64;

    /**
     * Bad values are clamped, never rejected. A NaN or infinite chance becomes 0, even positive
     * infinity.
     */
    public DropRule {
        if (amount < 1) amount = 1;
        else if (amount > MAX_AMOUNT) amount = MAX_AMOUNT;
        if (!Double.isFinite(chance)) chance = 0.0D;
        if (chance < 0.0D) chance = 0.0D;
        if (chance > 100.0D) chance = 100.0D;
    }
}

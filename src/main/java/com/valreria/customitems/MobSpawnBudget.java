package com.valreria.customitems;

/** Pure arithmetic of the natural mob spawner. */
public final class MobSpawnBudget {
    private MobSpawnBudget() {
    }

    /**
     * Spreads the definitions evenly over each interval so every one gets one attempt per interval,
     * e.g. 3 definitions over 100 ticks get an attempt at ticks 33, 66 and 99; never more than
     * maxPerTick in one tick.
     */
    public static int scheduledAttempts(long worldTick, int definitionCount, int intervalTicks, int maxPerTick) {
        if (definitionCount <= 0 || maxPerTick <= 0) {
            return 0;
        }
        long interval = Math.max(1, intervalTicks);
        long phase = Math.floorMod(worldTick, interval);
        long due = (phase + 1) * definitionCount / interval - phase * definitionCount / interval;
        return (int) Math.min(maxPerTick, due);
    }

    /** The smallest room left under the global, area and per-mob caps, never below 0. */
    public static int remainingCapacity(int global, int globalCap, int nearbyAll, int areaCap, int nearbySame, int maxNearby) {
        return Math.max(0, Math.min(globalCap - global, Math.min(areaCap - nearbyAll, maxNearby - nearbySame)));
    }

    /** Whether the cube of edge size centred on (cx, cy, cz) overlaps the box. */
    public static boolean intersectsCenteredBox(double cx, double cy, double cz, double minX, double minY, double minZ,
                                                double maxX, double maxY, double maxZ, double size) {
        double half = size / 2.0D;
        return minX < cx + half && maxX > cx - half
                && minY < cy + half && maxY > cy - half
                && minZ < cz + half && maxZ > cz - half;
    }
}

/*
 * Checks MobSpawnBudget's arithmetic for scheduling, remaining room and box overlap, and
 * MobSpawnRule's biome matching, all as plain calls with no server.
 */
package com.valreria.customitems;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.class_2960;
import org.junit.jupiter.api.Test;

class MobSpawningTest {
    @Test
    void scheduledAttemptsSpreadDefinitionsOverTheIntervalWithinTheTickCap() {
        // Three spread over a 100-tick interval, starting at tick 1000, come out as three single
        // attempts on separate ticks.
        int[] three = IntStream.range(0, 100).map(tick -> MobSpawnBudget.scheduledAttempts(1000 + tick, 3, 100, 2)).toArray();
        assertEquals(3, IntStream.of(three).sum());
        assertEquals(1, IntStream.of(three).max().orElseThrow());
        // 150 fit because a per-tick cap of 2 allows up to 200 in 100 ticks; 500 do not, so the
        // first three ticks each take the full 2.
        assertEquals(150, IntStream.range(0, 100).map(tick -> MobSpawnBudget.scheduledAttempts(tick, 150, 100, 2)).sum());
        assertArrayEquals(new int[] {2, 2, 2}, IntStream.range(0, 3).map(tick -> MobSpawnBudget.scheduledAttempts(tick, 500, 100, 2)).toArray());
        assertEquals(0, MobSpawnBudget.scheduledAttempts(99, 0, 100, 2));
    }

    @Test
    void remainingCapacityIsTheSmallestRoomAndNeverNegative() {
        // The arguments pair up as used and limit, and the room is the smallest gap: 256 - 10 =
        // 246, 16 - 3 = 13 and 3 - 1 = 2, giving 2. In the last case the overfull pairs clamp the
        // result to 0.
        assertEquals(2, MobSpawnBudget.remainingCapacity(10, 256, 3, 16, 1, 3));
        assertEquals(1, MobSpawnBudget.remainingCapacity(255, 256, 0, 16, 0, 5));
        assertEquals(4, MobSpawnBudget.remainingCapacity(0, 256, 12, 16, 0, 5));
        assertEquals(0, MobSpawnBudget.remainingCapacity(300, 256, 20, 16, 9, 5));
    }

    @Test
    void centeredBoxIntersectsOnlyOverlappingBoxes() {
        // The last argument is the full side, so the box around 0.5, 64.5, 0.5 spans x -47.5 to
        // 48.5 and y 16.5 to 112.5. A box from x 48 overlaps, one starting at 48.5 only touches
        // and does not count, and one at y 120 lies above.
        assertTrue(MobSpawnBudget.intersectsCenteredBox(0.5, 64.5, 0.5, 48, 64, 0, 49, 66, 1, 96));
        assertFalse(MobSpawnBudget.intersectsCenteredBox(0.5, 64.5, 0.5, 48.5, 64, 0, 49, 66, 1, 96));
        assertFalse(MobSpawnBudget.intersectsCenteredBox(0.5, 64.5, 0.5, 0, 120, 0, 1, 122, 1, 96));
    }

    @Test
    void biomeEntriesMatchAFullIdOrAPathInAnyNamespace() {
        // A bare path matches in any namespace and a full id only in its own namespace; null never
        // matches.
        MobSpawnRule rule = new MobSpawnRule(List.of("fangorn", "me:mirkwood"), 10, 1, 2, 2);
        assertTrue(rule.matchesBiome(class_2960.method_60655("me", "fangorn")));
        assertTrue(rule.matchesBiome(class_2960.method_60655("other", "fangorn")));
        assertTrue(rule.matchesBiome(class_2960.method_60655("me", "mirkwood")));
        assertFalse(rule.matchesBiome(class_2960.method_60655("other", "mirkwood")));
        assertFalse(rule.matchesBiome(class_2960.method_60655("minecraft", "plains")));
        assertFalse(rule.matchesBiome(null));
    }
}

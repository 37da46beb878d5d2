/*
 * Drives natural spawning of custom mobs in each server world, run once per world tick through
 * tick. Fabric entity and world lifecycle events keep LOADED_MOBS, a per-world set of loaded
 * DynamicMobEntity instances. Each world also gets a SpawnState that holds a sorted list of
 * spawnable definitions, a round-robin cursor over them, and a snapshot of mob bounding boxes that
 * is rebuilt at most every SNAPSHOT_REFRESH_TICKS. Each spawn attempt picks a column around a
 * random player, checks chunk loading, surface height and biome, and then checks the global, area
 * and per-definition caps against the snapshot before spawning a group. registerLifecycleEvents
 * must run before mobs are counted.
 */
package com.valreria.customitems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1267;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1928;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;

public final class ValreriaMobSpawner {
    /**
     * Spawn work is spread over this interval: MobSpawnBudget.scheduledAttempts combines it with
     * the world tick, the definition count and MAX_DEFINITIONS_PER_TICK to decide how many
     * attempts run on a given tick.
     */
    private static final int SPAWN_INTERVAL_TICKS = 100;
    private static final int MAX_DEFINITIONS_PER_TICK = 2;
    private static final int SNAPSHOT_REFRESH_TICKS = 20;
    private static final int GLOBAL_CUSTOM_MOB_CAP = 256;
    private static final int AREA_CUSTOM_MOB_CAP = 16;
    private static final int MIN_SPAWN_DISTANCE = 24;
    private static final int MAX_SPAWN_DISTANCE = 56;
    private static final double NEARBY_BOX_SIZE = 96.0D;
    /**
     * Both maps are weak on the world key so that a dropped world can be collected, and the world
     * UNLOAD handler also removes its entries explicitly.
     */
    private static final Map<class_3218, SpawnState> STATES = new WeakHashMap<>();
    private static final Map<class_3218, Set<DynamicMobEntity>> LOADED_MOBS = new WeakHashMap<>();

    private ValreriaMobSpawner() {
    }

    public static void registerLifecycleEvents() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof DynamicMobEntity mob) {
                // The set is identity-based, so membership follows the entity object itself rather
                // than any equals override, and a load event followed by an unload event removes
                // exactly that instance.
                LOADED_MOBS.computeIfAbsent(world, ignored -> Collections.newSetFromMap(new IdentityHashMap<>()))
                        .add(mob);
            }
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            if (entity instanceof DynamicMobEntity mob) {
                Set<DynamicMobEntity> loaded = LOADED_MOBS.get(world);
                if (loaded != null) {
                    loaded.remove(mob);
                    // An emptied set is dropped rather than kept, and the next load in that world
                    // recreates it through computeIfAbsent.
                    if (loaded.isEmpty()) {
                        LOADED_MOBS.remove(world);
                    }
                }
            }
        });
        ServerWorldEvents.UNLOAD.register((server, world) -> {
            LOADED_MOBS.remove(world);
            STATES.remove(world);
        });
    }

    public static void tick(class_3218 world) {
        // Nothing spawns, and no state is created or refreshed, when the world's difficulty equals
        // the excluded constant or when the checked game rule is off.
        if (world.method_8407() == class_1267.field_5801
                || !world.method_64395().method_8355(class_1928.field_19390)) {
            return;
        }

        long worldTick = world.method_8510();
        SpawnState state = STATES.computeIfAbsent(world, ignored -> new SpawnState());
        // Definitions are refreshed before the budget is computed, so the number of attempts
        // reflects the current content generation.
        state.refreshDefinitions();
        int attempts = MobSpawnBudget.scheduledAttempts(
                worldTick, state.definitions.size(), SPAWN_INTERVAL_TICKS, MAX_DEFINITIONS_PER_TICK);
        if (attempts == 0) {
            return;
        }

        // Only players that pass both checks anchor spawns, and with none left the mob snapshot is
        // not rebuilt this tick.
        List<class_3222> players = world.method_18766(player -> !player.method_7325() && player.method_5805());
        if (players.isEmpty()) {
            return;
        }
        state.refreshMobSnapshot(world, worldTick);

        // The emptiness check keeps nextDefinition from indexing into, or taking a modulo of, an
        // empty list.
        for (int i = 0; i < attempts && !state.definitions.isEmpty(); i++) {
            // The cursor advances even when the global cap then skips the attempt, so the rotation
            // order is kept while the world is full.
            SpawnEntry entry = state.nextDefinition();
            if (state.globalMobCount >= GLOBAL_CUSTOM_MOB_CAP) {
                continue;
            }
            trySpawn(world, players, entry, state);
        }
    }

    private static void trySpawn(class_3218 world, List<class_3222> players, SpawnEntry entry, SpawnState state) {
        MobSpawnRule rule = entry.definition.spawn();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // The chance is a percentage: with chance 25, a draw in [0, 100) passes only when it is
        // below 25, about one attempt in four.
        if (random.nextDouble(100.0D) >= rule.chance()) {
            return;
        }

        class_3222 player = players.get(random.nextInt(players.size()));
        double angle = random.nextDouble(0.0D, Math.PI * 2.0D);
        // The distance is an integer from 24 to 56 inclusive; for angle 0 and distance 24 the
        // offset rounds to (+24, 0, 0), and for angle π/2 to (0, 0, +24).
        int distance = random.nextInt(MIN_SPAWN_DISTANCE, MAX_SPAWN_DISTANCE + 1);
        class_2338 column = player.method_24515().method_10069(
                (int) Math.round(Math.cos(angle) * distance),
                0,
                (int) Math.round(Math.sin(angle) * distance));
        // The chunk must already be loaded before the heightmap is queried, so spawning never
        // forces chunk loading.
        if (!isLoaded(world, column)) {
            return;
        }

        class_2338 surface = world.method_8598(class_2902.class_2903.field_13203, column);
        // A surface at or below the world's minimum Y means the column has no usable ground, so
        // the attempt ends.
        if (surface.method_10264() <= world.method_31607()) {
            return;
        }

        // The biome id is null when the biome entry has no registry key, and matchesBiome decides
        // how null is treated.
        class_2960 biomeId = world.method_23753(surface)
                .method_40230()
                .map(key -> key.method_29177())
                .orElse(null);
        if (!rule.matchesBiome(biomeId)) {
            return;
        }

        // Counts come from the cached snapshot plus any spawns recorded since it was built, not
        // from a live entity query.
        NearbyCounts nearby = state.countNearby(surface, entry.entityType);
        int capacity = MobSpawnBudget.remainingCapacity(
                state.globalMobCount,
                GLOBAL_CUSTOM_MOB_CAP,
                nearby.allCustomMobs,
                AREA_CUSTOM_MOB_CAP,
                nearby.sameDefinition,
                rule.maxNearby());
        if (capacity == 0) {
            return;
        }
        // The rolled group size is clipped to the remaining capacity; with groupMin 2, groupMax 5
        // and capacity 3, a roll of 5 spawns at most 3.
        int group = Math.min(capacity, random.nextInt(rule.groupMin(), rule.groupMax() + 1));
        for (int i = 0; i < group; i++) {
            // Each member lands within 3 blocks of the surface point on X and Z, and its Y is
            // taken again from the heightmap of its own column.
            class_2338 offsetColumn = surface.method_10069(random.nextInt(-3, 4), 0, random.nextInt(-3, 4));
            if (!isLoaded(world, offsetColumn)) {
                continue;
            }
            class_2338 spawnPos = world.method_8598(class_2902.class_2903.field_13203, offsetColumn);
            class_1297 spawned = entry.entityType.method_47821(world, spawnPos, class_3730.field_16459);
            if (spawned == null) {
                continue;
            }
            // An entity that the world refuses to add is discarded at once so that it is not left
            // half-created, and it is not counted.
            if (!world.method_17892(spawned)) {
                spawned.method_31472();
                continue;
            }
            // Recording each spawn right away lets later attempts in the same tick see it before
            // the next snapshot refresh.
            state.recordSpawn(spawned);
        }
    }

    private static boolean isLoaded(class_3218 world, class_2338 pos) {
        // Shifting right by 4 gives the 16-block chunk coordinate and floors negative values: x =
        // 17 gives chunk 1, and x = -1 gives chunk -1.
        return world.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    private static boolean refreshDue(long worldTick, long lastRefreshTick) {
        // Long.MIN_VALUE marks a snapshot that was never built, and a tick earlier than the last
        // refresh forces a rebuild; otherwise, with a last refresh at 100, tick 119 is not due and
        // tick 120 is.
        return lastRefreshTick == Long.MIN_VALUE
                || worldTick < lastRefreshTick
                || (worldTick - lastRefreshTick) >= SNAPSHOT_REFRESH_TICKS;
    }

    private record SpawnEntry(String contentId, CustomMobDefinition definition, class_1299<DynamicMobEntity> entityType) {
    }

    private static final class SpawnState {
        /**
         * The definition list is immutable, and definitionGeneration starts at a sentinel so that
         * the first refreshDefinitions call builds it.
         */
        private List<SpawnEntry> definitions = List.of();
        private int definitionCursor;
        private long definitionGeneration = Long.MIN_VALUE;
        private ArrayList<MobSnapshot> mobs = new ArrayList<>();
        private int globalMobCount;
        private long lastMobRefreshTick = Long.MIN_VALUE;

        private void refreshDefinitions() {
            long currentGeneration = CustomContentManager.contentGeneration();
            if (definitionGeneration == currentGeneration) {
                return;
            }

            List<SpawnEntry> refreshed = new ArrayList<>();
            for (Map.Entry<String, CustomMobDefinition> entry : CustomContentManager.loadedMobs().entrySet()) {
                CustomMobDefinition definition = entry.getValue();
                if (!definition.hasNaturalSpawn()) {
                    continue;
                }

                class_1299<DynamicMobEntity> entityType = CustomContentManager.entityTypeForContentId(entry.getKey()).orElse(null);
                if (entityType != null) {
                    refreshed.add(new SpawnEntry(entry.getKey(), definition, entityType));
                }
            }

            // Sorting by content id makes the round-robin order the same whatever the iteration
            // order of loadedMobs.
            refreshed.sort(Comparator.comparing(entry -> entry.contentId));
            definitions = List.copyOf(refreshed);
            // floorMod keeps the cursor valid when the list shrinks: a cursor at 5 over a new list
            // of 3 becomes 2.
            definitionCursor = definitions.isEmpty() ? 0 : Math.floorMod(definitionCursor, definitions.size());
            definitionGeneration = currentGeneration;
        }

        private void refreshMobSnapshot(class_3218 world, long worldTick) {
            if (!ValreriaMobSpawner.refreshDue(worldTick, lastMobRefreshTick)) {
                return;
            }

            Set<DynamicMobEntity> tracked = LOADED_MOBS.get(world);
            if (tracked == null || tracked.isEmpty()) {
                mobs = new ArrayList<>();
                globalMobCount = 0;
                lastMobRefreshTick = worldTick;
                return;
            }

            ArrayList<MobSnapshot> refreshed = new ArrayList<>(Math.min(GLOBAL_CUSTOM_MOB_CAP, tracked.size()));
            Iterator<DynamicMobEntity> iterator = tracked.iterator();
            while (iterator.hasNext()) {
                DynamicMobEntity mob = iterator.next();
                // Dead mobs and mobs now in another world are pruned from the tracked set while
                // the snapshot is rebuilt.
                if (!mob.method_5805() || mob.method_37908() != world) {
                    iterator.remove();
                    continue;
                }
                if (refreshed.size() < GLOBAL_CUSTOM_MOB_CAP) {
                    refreshed.add(MobSnapshot.of(mob));
                }
            }
            mobs = refreshed;
            // The count uses the pruned set size clipped to the cap, so it can exceed the number
            // of stored snapshots only when both equal the cap.
            globalMobCount = Math.min(GLOBAL_CUSTOM_MOB_CAP, tracked.size());
            lastMobRefreshTick = worldTick;
        }

        private SpawnEntry nextDefinition() {
            SpawnEntry entry = definitions.get(definitionCursor);
            definitionCursor = (definitionCursor + 1) % definitions.size();
            return entry;
        }

        private NearbyCounts countNearby(class_2338 center, class_1299<?> entityType) {
            double centerX = center.method_10263() + 0.5D;
            double centerY = center.method_10264() + 0.5D;
            double centerZ = center.method_10260() + 0.5D;
            int allCustomMobs = 0;
            int sameDefinition = 0;
            for (MobSnapshot mob : mobs) {
                // A mob counts as nearby when its stored bounding box intersects a NEARBY_BOX_SIZE
                // box centred on the middle of the surface block.
                if (!MobSpawnBudget.intersectsCenteredBox(centerX, centerY, centerZ, mob.minX, mob.minY, mob.minZ,
                        mob.maxX, mob.maxY, mob.maxZ, NEARBY_BOX_SIZE)) {
                    continue;
                }
                allCustomMobs++;
                // The entity type is compared by reference, because each content id maps to its
                // own registered type.
                if (mob.entityType == entityType) {
                    sameDefinition++;
                }
            }
            return new NearbyCounts(allCustomMobs, sameDefinition);
        }

        private void recordSpawn(class_1297 entity) {
            // The count and the snapshot list both stay capped at GLOBAL_CUSTOM_MOB_CAP between
            // refreshes.
            globalMobCount = Math.min(GLOBAL_CUSTOM_MOB_CAP, globalMobCount + 1);
            if (mobs.size() < GLOBAL_CUSTOM_MOB_CAP) {
                mobs.add(MobSnapshot.of(entity));
            }
        }
    }

    private record NearbyCounts(int allCustomMobs, int sameDefinition) {
    }

    private record MobSnapshot(class_1299<?> entityType, double minX, double minY, double minZ,
                               double maxX, double maxY, double maxZ) {
        /**
         * The box bounds are copied into plain doubles, so later movement of the entity does not
         * change the snapshot until the next refresh.
         */
        private static MobSnapshot of(class_1297 entity) {
            class_238 box = entity.method_5829();
            return new MobSnapshot(entity.method_5864(), box.field_1323, box.field_1322, box.field_1321,
                    box.field_1320, box.field_1325, box.field_1324);
        }
    }
}

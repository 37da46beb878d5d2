package com.valreria.customitems;

import java.util.List;

import net.minecraft.class_2960;

/**
 * Natural spawning of a mob: chance is a 0..100 percent rolled every 5 seconds, maxNearby caps how
 * many of the mob may be alive nearby. The group size is at least 1 and groupMax never below groupMin.
 */
public record MobSpawnRule(List<String> biomes, double chance, int groupMin, int groupMax, int maxNearby) {
    public MobSpawnRule {
        biomes = biomes == null ? List.of() : biomes.stream().map(String::trim).toList();
        chance = Double.isFinite(chance) ? Math.clamp(chance, 0.0D, 100.0D) : 0.0D;
        groupMin = Math.max(1, groupMin);
        groupMax = Math.max(groupMin, groupMax);
        maxNearby = Math.max(0, maxNearby);
    }

    /** "namespace:path" matches that id, a bare "path" matches it in any namespace; null matches nothing. */
    public boolean matchesBiome(class_2960 id) {
        if (id == null) {
            return false;
        }
        String full = id.method_12836() + ":" + id.method_12832();
        return biomes.stream().anyMatch(biome -> biome.equalsIgnoreCase(biome.indexOf(':') >= 0 ? full : id.method_12832()));
    }
}

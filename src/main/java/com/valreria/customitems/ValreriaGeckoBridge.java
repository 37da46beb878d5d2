package com.valreria.customitems;

import com.valreria.customitems.gecko.ValreriaGeckoItems;
import com.valreria.customitems.gecko.ValreriaGeckoMobs;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1792;

/**
 * The only door to the gecko package: its classes are loaded only when GeckoLib is present, so
 * the mod runs without GeckoLib on the class path.
 */
public final class ValreriaGeckoBridge {
    private ValreriaGeckoBridge() {
    }

    public static boolean geckoLibLoaded() {
        return FabricLoader.getInstance().isModLoaded("geckolib");
    }

    /** GeckoLib mobs when GeckoLib is loaded, else the plain dynamic mob. */
    public static class_1299.class_4049<DynamicMobEntity> mobFactory() {
        return geckoLibLoaded() ? ValreriaGeckoMobs.factory() : DynamicMobEntity::new;
    }

    /** A GeckoLib item for the slot, or null without GeckoLib so the caller falls back. */
    public static class_1792 create(ContentKind kind, String slot, class_1792.class_1793 settings) {
        return geckoLibLoaded() ? ValreriaGeckoItems.create(kind, slot, settings) : null;
    }
}

package com.valreria.customitems;

/** The "geo" section: GeckoLib model, texture and animation paths and animation names; blank means unset. */
public record GeoRenderDefinition(String model, String texture, String animation, String idleAnimation,
                                  String walkAnimation, String attackAnimation, String deathAnimation) {
}

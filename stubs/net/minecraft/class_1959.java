// Stand-in for Minecraft's Biome.
package net.minecraft;

public final class class_1959 {}

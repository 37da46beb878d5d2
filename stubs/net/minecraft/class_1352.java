// Stand-in for Minecraft's Goal (goals are recorded, not run).
package net.minecraft;

public abstract class class_1352 {}

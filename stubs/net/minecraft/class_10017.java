// Stand-in for Minecraft's EntityRenderState (client rendering; nothing renders in the stand-in).
package net.minecraft;

public class class_10017 {}

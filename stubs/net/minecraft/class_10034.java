// Stand-in for Minecraft's BipedEntityRenderState (client rendering; nothing renders in the stand-in).
package net.minecraft;

public class class_10034 extends class_10042 {}

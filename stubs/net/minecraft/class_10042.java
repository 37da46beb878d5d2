// Stand-in for Minecraft's LivingEntityRenderState (client rendering; nothing renders in the stand-in).
package net.minecraft;

public class class_10042 extends class_10017 {}

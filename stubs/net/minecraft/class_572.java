// Stand-in for Minecraft's BipedEntityModel (client rendering; nothing renders in the stand-in).
package net.minecraft;

public class class_572<T extends class_10034> {}

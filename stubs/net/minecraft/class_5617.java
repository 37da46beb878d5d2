// Stand-in for Minecraft's EntityRendererFactory (client rendering; nothing renders in the stand-in).
package net.minecraft;

public interface class_5617<T extends class_1297> {
    class_897<T, ?> create(class_5618 context);

    final class class_5618 {}
}

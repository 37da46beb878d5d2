// Stand-in for Minecraft's PosArgument: a parsed position, resolved against the command source.
package net.minecraft;

public interface class_2267 {
    class_243 method_9302(class_2168 source);
}

// Stand-in for Minecraft's ServerCommandSource: who runs a command, where, with which permission level; feedback
// and errors go to the server's output.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 pos;
    private final int level;

    public class_2168(MinecraftServer server, class_3218 world, class_243 pos, int level) {
        this.server = server;
        this.world = world;
        this.pos = pos;
        this.level = level;
    }

    public MinecraftServer method_9211() { return server; }
    public class_3218 method_9225() { return world; }
    public class_243 method_9222() { return pos; }
    public boolean method_9259(int level) { return this.level >= level; }
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { server.print(feedback.get().getString()); }
    public void method_9213(class_2561 error) { server.print("Error: " + error.getString()); }
}

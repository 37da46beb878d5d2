// Stand-in for Minecraft's ServerConfigurationNetworkHandler: a connecting client's configuration tasks, run one
// after the other, each finished by completeTask (Fabric's addTask/completeTask); a disconnect prints its reason.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;
import net.minecraft.server.MinecraftServer;

public class class_8610 {
    private final MinecraftServer server;
    private final String name;
    private final Queue<class_8605> tasks = new ArrayDeque<>();
    private final Consumer<class_2596<?>> sender;
    private final Runnable onDone;
    private class_8605 current;
    private class_2561 disconnectReason;

    public class_8610(MinecraftServer server, String name, Consumer<class_2596<?>> sender, Runnable onDone) {
        this.server = server;
        this.name = name;
        this.sender = sender;
        this.onDone = onDone;
    }

    public String name() { return name; }
    public MinecraftServer server() { return server; }
    public class_2561 disconnectReason() { return disconnectReason; }
    public boolean isConnected() { return disconnectReason == null; }

    public void method_52396(class_2561 reason) {
        if (disconnectReason != null) return;
        disconnectReason = reason;
        // Only prints the reason; Minecraft also sends it to the client and closes the connection.
        server.print(name + " lost connection: " + reason.getString());
    }

    public void addTask(class_8605 task) { tasks.add(task); }

    /** Starts the next task when none runs; with none left, configuration is done. */
    public void startNextTask() {
        // Returns quietly while a task runs, where Minecraft throws because that task has not
        // finished.
        if (current != null || !isConnected()) return;
        current = tasks.poll();
        if (current != null) current.method_52376(sender);
        else onDone.run();
    }

    public void completeTask(class_8605.class_8606 key) {
        if (current == null || !current.method_52375().equals(key))
            throw new IllegalStateException("Unexpected request for task finish, current task: " + (current == null ? null : current.method_52375()) + ", requested: " + key);
        current = null;
        startNextTask();
    }
}

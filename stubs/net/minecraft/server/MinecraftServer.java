// Stand-in for Minecraft's MinecraftServer: one overworld under <folder>/world, its data packs, players, commands
// and a task queue run on the server thread each tick. Host-only members: the constructor, setCommandManager, setThread, print and output.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.*;

public class MinecraftServer implements Executor {
    private final Path worldDir;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3218 overworld = new class_3218(this);
    private final class_3324 playerManager = new class_3324();
    private final class_3283 dataPacks;
    private final StringBuffer output = new StringBuffer();
    private class_2170 commandManager;
    private Thread thread;
    private int ticks;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        dataPacks = new class_3283(method_27050(class_5218.field_24186));
    }

    public Path method_27050(class_5218 path) { return worldDir.resolve(path.method_27423()).normalize(); }
    public class_3218 method_30002() { return overworld; }
    public Iterable<class_3218> method_3738() { return List.of(overworld); }
    public class_3324 method_3760() { return playerManager; }
    public class_3283 method_3836() { return dataPacks; }
    public class_2170 method_3734() { return commandManager; }
    public void setCommandManager(class_2170 commandManager) { this.commandManager = commandManager; }
    public int method_3780() { return ticks; }
    public boolean method_18854() { return Thread.currentThread() == thread; }
    public void setThread(Thread thread) { this.thread = thread; }
    public class_2168 method_3739() { return new class_2168(this, overworld, new class_243(0, 64, 0), 4); }
    @Override public void execute(Runnable task) { tasks.add(task); }

    /**
     * Enables exactly these data packs and reloads the data. The packs are read off the server thread; the last stage,
     * which enables them and prints each with its recipe file count, runs as a task on the server thread.
     */
    public CompletableFuture<Void> method_29439(Collection<String> packIds) {
        return CompletableFuture.supplyAsync(() -> {
            Map<String, Long> recipes = new HashMap<>();
            for (String id : packIds) {
                Path data = dataPacks.folder(id).resolve("data");
                if (Files.isDirectory(data)) try (Stream<Path> files = Files.walk(data)) {
                    recipes.put(id, files.filter(f -> Files.isRegularFile(f) && data.relativize(f).getNameCount() > 2
                            && data.relativize(f).getName(1).toString().equals("recipe")).count());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return recipes;
        }).thenAcceptAsync(recipes -> {
            dataPacks.method_14447(packIds);
            for (String id : dataPacks.method_29210()) {
                print("Data pack " + id + ": " + recipes.getOrDefault(id, 0L) + " recipe files");
            }
        }, this);
    }

    /** Runs the queued tasks on this thread until stopCondition holds. */
    public void method_18857(BooleanSupplier stopCondition) {
        while (!stopCondition.getAsBoolean()) {
            Runnable task = tasks.poll();
            if (task == null) LockSupport.parkNanos(1_000_000);
            else runTask(task);
        }
    }

    /** One server tick on the server thread: queued tasks, then the world and END_WORLD_TICK. */
    public void method_3748(BooleanSupplier shouldKeepTicking) {
        for (Runnable task; (task = tasks.poll()) != null; ) runTask(task);
        ticks++;
        overworld.method_18765(shouldKeepTicking);
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(overworld);
    }

    private void runTask(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            System.err.println("Error executing task on the server thread");
            e.printStackTrace();
        }
    }

    public void print(String line) {
        output.append(line).append('\n');
        System.out.println(line);
    }
    public String output() { return output.toString(); }
}

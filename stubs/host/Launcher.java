// Host stand-in: the launcher. Like Fabric Loader it reads every fabric.mod.json on the class path (and GeckoLib's
// own unless --no-geckolib), runs the main then client entrypoints, and starts the dedicated server stand-in on a
// folder (config/ = config folder, world/ = world save, the folder = game folder) with a server thread at 20 ticks/s.
// Usage: host.Launcher [folder (default run)] [--no-geckolib]. Tests use start(folder, geckoLib) and the handle.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2170;
import net.minecraft.class_2966;
import net.minecraft.class_310;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

public final class Launcher {
    private static Boolean initializedWithGeckoLib;
    private static volatile Launcher current;
    public final MinecraftServer server;
    private final AtomicInteger warp = new AtomicInteger();
    private final CompletableFuture<Void> started = new CompletableFuture<>();
    private final Thread thread;
    private volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        List<String> options = List.of(args);
        Launcher launcher = start(Path.of(options.stream().filter(a -> !a.startsWith("--")).findFirst().orElse("run")),
                !options.contains("--no-geckolib"));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; launcher.running && (line = in.readLine()) != null; ) launcher.submit(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Standard input closed: stop as if stop was typed.
            if (launcher.running) launcher.submit("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        launcher.thread.join();
    }

    /** The running server's launcher (for console line handlers). */
    public static Launcher current() { return current; }

    /** Initializes the mods (once per JVM), then starts a server on the folder and returns once it has started. */
    public static synchronized Launcher start(Path folder, boolean geckoLib) throws Exception {
        folder = folder.toAbsolutePath().normalize();
        Files.createDirectories(folder.resolve("config"));
        Files.createDirectories(folder.resolve("world"));
        if (current != null && current.running) throw new IllegalStateException("A server is already running");
        if (initializedWithGeckoLib != null && initializedWithGeckoLib != geckoLib)
            throw new IllegalStateException("Mods were initialized " + (initializedWithGeckoLib ? "with" : "without")
                    + " GeckoLib in this JVM; start a new JVM to change that");
        List<JsonObject> mods = discoverMods(geckoLib);
        Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "java", "fabricloader", "fabric-api"));
        mods.forEach(mod -> ids.add(mod.get("id").getAsString()));
        FabricLoader.setup(folder, folder.resolve("config"), ids);
        Launcher launcher = new Launcher(folder);
        current = launcher;
        new class_310(folder, line -> current.server.print(line));
        if (initializedWithGeckoLib == null) {
            initializedWithGeckoLib = geckoLib;
            class_2966.method_12851();
            // Unlike Fabric Loader, mods are neither sorted nor checked against their
            // dependencies: entrypoints run in the order the class path yields the fabric.mod.json
            // files, with GeckoLib's last when it is added.
            runEntrypoints(mods, "main", ModInitializer.class, ModInitializer::onInitialize);
            runEntrypoints(mods, "client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        }
        launcher.thread.start();
        launcher.started.get();
        return launcher;
    }

    private Launcher(Path folder) {
        server = new MinecraftServer(folder.resolve("world"));
        thread = new Thread(this::runServer, "Server thread");
        server.setThread(thread);
    }

    private static List<JsonObject> discoverMods(boolean geckoLib) throws Exception {
        ClassLoader loader = Launcher.class.getClassLoader();
        List<URL> files = new ArrayList<>(Collections.list(loader.getResources("fabric.mod.json")));
        if (geckoLib) files.add(Objects.requireNonNull(loader.getResource("software/bernie/geckolib/fabric.mod.json"), "GeckoLib's fabric.mod.json"));
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : files) try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            mods.add(JsonParser.parseReader(in).getAsJsonObject());
        }
        return mods;
    }

    private static <T> void runEntrypoints(List<JsonObject> mods, String kind, Class<T> type, java.util.function.Consumer<T> call) throws Exception {
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                // Only the value is read: an adapter is ignored and a "Class::member" reference is
                // not split, so such a name fails Class.forName and is skipped. Every class found
                // is built with its no-argument constructor.
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                Class<?> cls;
                try {
                    cls = Class.forName(name);
                } catch (ClassNotFoundException e) {
                    // Fabric Loader fails the launch when an entrypoint class is missing; this
                    // launcher only prints it and goes on.
                    System.out.println("Skipping missing " + kind + " entrypoint " + name + " of " + mod.get("id").getAsString());
                    continue;
                }
                call.accept(type.cast(cls.getDeclaredConstructor().newInstance()));
            }
        }
    }

    /** The server thread: start-up events, then 20 ticks a second until stop, then the stop events. */
    private void runServer() {
        try {
            server.method_3836().method_14445();
            server.method_3836().method_29206().forEach(server.method_3836()::method_49427);
            CompletableFuture<Void> dataLoad = server.method_29439(server.method_3836().method_29210());
            server.method_18857(dataLoad::isDone);
            dataLoad.join();
            server.setCommandManager(new class_2170(class_2170.class_5364.field_25420, new class_7157() {}));
            ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
            server.print("Server started");
            started.complete(null);
        } catch (Throwable e) {
            running = false;
            started.completeExceptionally(e);
            return;
        }
        while (running) {
            long tickStart = System.nanoTime();
            server.method_3748(() -> true);
            synchronized (this) { notifyAll(); }
            if (warp.get() > 0) {
                warp.decrementAndGet();
                continue;
            }
            long sleep = 50 - (System.nanoTime() - tickStart) / 1_000_000;
            if (sleep > 0) try { Thread.sleep(sleep); } catch (InterruptedException e) { break; }
        }
        // Fabric API's SERVER_STOPPING is never fired; the world unload and SERVER_STOPPED follow
        // straight after the tick loop ends.
        ServerWorldEvents.UNLOAD.invoker().onWorldUnload(server, server.method_30002());
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        server.print("Server stopped");
        synchronized (this) { running = false; notifyAll(); }
    }

    void requestStop() { running = false; }
    private void submit(String line) { server.execute(() -> Console.run(server, line)); }

    /** Runs one console line on the server thread and waits for it. */
    public void runLine(String line) {
        if (!running) throw new IllegalStateException("The server is not running");
        CompletableFuture<Void> done = new CompletableFuture<>();
        server.execute(() -> {
            try { Console.run(server, line); } finally { done.complete(null); }
        });
        done.join();
    }

    /** Runs n more ticks without waiting between them, and waits for them. */
    public synchronized void tick(int n) throws InterruptedException {
        int target = server.method_3780() + n;
        warp.addAndGet(n);
        while (running && server.method_3780() < target) wait();
    }

    /** Stops the server (like the stop line) and waits until it has stopped. */
    public void stop() throws InterruptedException {
        if (running) runLine("stop");
        thread.join();
    }

    /** Everything the host printed for this server. */
    public String output() { return server.output(); }
}

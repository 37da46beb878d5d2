// Host stand-in: the server console. Each line runs on the server thread: a registered command through Brigadier
// from the console source, one of the LINES handlers (first word -> handler, filled by other host parts), or stop.
package host;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraft.class_2168;
import net.minecraft.server.MinecraftServer;

public final class Console {
    /** Console lines other than commands: first word -> handler of all the line's words. */
    public static final Map<String, Consumer<String[]>> LINES = new ConcurrentHashMap<>();

    static {
        LINES.put("stop", words -> Launcher.current().requestStop());
        GameLines.register(LINES);
        ClientLines.register(LINES);
    }

    private Console() {}

    static void run(MinecraftServer server, String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) return;
        Consumer<String[]> handler = LINES.get(words[0]);
        if (handler != null) {
            handler.accept(words);
        } else if (server.method_3734().method_9235().getRoot().getChild(words[0]) != null) {
            class_2168 source = server.method_3739();
            try {
                server.method_3734().method_9235().execute(line.trim(), source);
            } catch (CommandSyntaxException e) {
                source.method_9213(net.minecraft.class_2561.method_43470(e.getMessage()));
            } catch (RuntimeException e) {
                source.method_9213(net.minecraft.class_2561.method_43470("Command failed: " + e));
                e.printStackTrace();
            }
        } else {
            server.print("Unknown command or line: " + words[0]);
        }
    }
}

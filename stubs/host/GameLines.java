// Host stand-in: the console lines that stand in for a player in the world (HOST.md): setblock, break, use, kill,
// tooltip and tab. The lines that need a player act as the first player online.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

public final class GameLines {
    private GameLines() {}

    static void register(Map<String, Consumer<String[]>> lines) {
        lines.put("setblock", w -> run(w, 5, "setblock X Y Z ID", GameLines::setBlock));
        lines.put("break", w -> run(w, 4, "break X Y Z", GameLines::breakBlock));
        lines.put("use", w -> run(w, 5, "use ID X Y Z [FACE]", GameLines::use));
        lines.put("kill", w -> run(w, 2, "kill ID", GameLines::kill));
        lines.put("tooltip", w -> run(w, 2, "tooltip ID", GameLines::tooltip));
        lines.put("tab", w -> run(w, 2, "tab ID", GameLines::tab));
    }

    /** Host only: puts a survival player named name into the world at 0 64 0 and the player list. */
    public static class_3222 addPlayer(MinecraftServer server, String name) {
        class_3222 player = new class_3222(server, server.method_30002(), name);
        player.method_5814(0, 64, 0);
        server.method_3760().method_14571().add(player);
        return player;
    }

    private interface Line { void run(MinecraftServer server, class_3218 world, String[] words); }

    private static void run(String[] words, int min, String usage, Line line) {
        MinecraftServer server = Launcher.current().server;
        try {
            if (words.length < min) throw new IllegalArgumentException("Usage: " + usage);
            line.run(server, server.method_30002(), words);
        } catch (IllegalArgumentException e) {
            server.print(e.getMessage());
        }
    }

    private static <T> T lookup(class_2378<T> registry, String id, String what) {
        class_2960 key = class_2960.method_12829(id);
        Optional<T> entry = key == null ? Optional.empty() : registry.method_17966(key);
        return entry.orElseThrow(() -> new IllegalArgumentException("Unknown " + what + ": " + id));
    }

    private static class_2338 pos(String[] words, int from) {
        try {
            return new class_2338(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a block position: " + words[from] + " " + words[from + 1] + " " + words[from + 2]);
        }
    }

    private static class_3222 player(MinecraftServer server) {
        List<class_3222> players = server.method_3760().method_14571();
        if (players.isEmpty()) throw new IllegalArgumentException("No player is online (join one first)");
        return players.get(0);
    }

    private static void setBlock(MinecraftServer server, class_3218 world, String[] w) {
        class_2248 block = lookup(class_7923.field_41175, w[4], "block");
        class_2338 pos = pos(w, 1);
        world.method_8501(pos, block.method_9564());
        class_2680 state = world.method_8320(pos);
        server.print("Set " + pos + " to " + block.method_9518().getString() + ": hardness " + block.method_36555()
                + ", resistance " + block.method_9520() + ", light " + state.method_26213() + ", shape " + state.method_26218(world, pos));
    }

    private static void breakBlock(MinecraftServer server, class_3218 world, String[] w) {
        class_3222 player = player(server);
        class_2338 pos = pos(w, 1);
        class_2680 state = world.method_8320(pos);
        // Unlike a break in the game, the block is set straight to air: nothing drops, and the
        // AFTER event below gets null as its block entity even where the broken block had one.
        if (state.method_26215()) throw new IllegalArgumentException("No block at " + pos);
        world.method_8501(pos, class_2246.field_10124.method_9564());
        server.print(player.method_5477().getString() + " broke " + state + " at " + pos);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, null);
    }

    private static void use(MinecraftServer server, class_3218 world, String[] w) {
        class_1792 item = lookup(class_7923.field_41178, w[1], "item");
        class_2338 pos = pos(w, 2);
        class_2350 face = w.length > 5 ? class_2350.method_10168(w[5]) : class_2350.field_11036;
        if (face == null) throw new IllegalArgumentException("Unknown face: " + w[5]);
        class_3222 player = player(server);
        class_1799 stack = new class_1799(item);
        // Blocks within two of the clicked one, to print what the use changed (placed block, updated neighbours).
        List<class_2338> around = new ArrayList<>();
        List<class_2680> before = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) for (int dy = -2; dy <= 2; dy++) for (int dz = -2; dz <= 2; dz++) {
            around.add(pos.method_10069(dx, dy, dz));
            before.add(world.method_8320(around.getLast()));
        }
        class_1269 result = item.method_7884(new class_1838(world, player, stack, pos, face));
        server.print(player.method_5477().getString() + " used " + item + " on " + face + " of " + pos + ": " + result
                + ", " + stack.method_7947() + " left");
        for (int i = 0; i < around.size(); i++) {
            class_2680 now = world.method_8320(around.get(i));
            if (now != before.get(i)) server.print("  " + around.get(i) + " is now " + now);
        }
    }

    /**
     * Unlike the game's kill command, there is no selector: every entity of the named type in the
     * one world passed in is counted, except those for which method_31481 is true.
     */
    private static void kill(MinecraftServer server, class_3218 world, String[] w) {
        class_1299<?> type = lookup(class_7923.field_41177, w[1], "entity type");
        int killed = 0;
        for (class_1297 entity : world.method_27909()) {
            if (entity.method_5864() != type || entity.method_31481()) continue;
            if (entity instanceof class_1309 living) {
                living.method_6033(0);
                living.method_6078(new class_1282("genericKill"));
            }
            entity.method_31472();
            killed++;
        }
        server.print("Killed " + killed + " " + w[1]);
    }

    private static void tooltip(MinecraftServer server, class_3218 world, String[] w) {
        class_1792 item = lookup(class_7923.field_41178, w[1], "item");
        class_1799 stack = new class_1799(item);
        server.print("Tooltip of " + item + ": " + stack.method_7964().getString());
        item.method_67187(stack, class_1792.class_9635.field_51353, class_10712.field_56318,
                line -> server.print("  " + line.getString()), class_1836.field_41071);
        for (class_9336<?> component : stack.method_57353()) server.print("  [" + component.comp_2443() + "] " + component.comp_2444());
    }

    private static void tab(MinecraftServer server, class_3218 world, String[] w) {
        class_1761 tab = lookup(class_7923.field_44687, w[1], "creative tab");
        List<class_1799> entries = tab.method_47313();
        server.print("Tab " + w[1] + " (" + tab.method_7737().getString() + "): " + entries.size() + " entries");
        for (class_1799 stack : entries) server.print("  " + stack.method_7909() + " " + stack.method_7964().getString());
    }
}

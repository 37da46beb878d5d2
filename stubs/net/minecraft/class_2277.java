// Stand-in for Minecraft's Vec3ArgumentType: three coordinates, each absolute or relative (~) to the source.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2277 implements ArgumentType<class_2267> {

    public static class_2277 method_9737() { return new class_2277(); }
    public static class_243 method_9736(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_2267.class).method_9302(context.getSource());
    }

    private static CommandSyntaxException incomplete(StringReader reader) {
        return new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader.getString(), reader.getCursor());
    }

    /**
     * Caret (^) local coordinates are not parsed here and fail as a bad number, unlike the game,
     * which accepts them when all three coordinates use them.
     */
    @Override public class_2267 parse(StringReader reader) throws CommandSyntaxException {
        boolean[] relative = new boolean[3];
        double[] value = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw incomplete(reader);
                reader.skip();
            }
            if (!reader.canRead()) throw incomplete(reader);
            relative[i] = reader.peek() == '~';
            if (relative[i]) reader.skip();
            int start = reader.getCursor();
            if (!relative[i] || reader.canRead() && reader.peek() != ' ') value[i] = reader.readDouble();
            // Whole absolute x and z are centred in their block, as the game's vec3 argument does.
            if (!relative[i] && i != 1 && !reader.getString().substring(start, reader.getCursor()).contains(".")) value[i] += 0.5;
        }
        return source -> {
            class_243 base = source.method_9222();
            return new class_243(value[0] + (relative[0] ? base.field_1352 : 0), value[1] + (relative[1] ? base.field_1351 : 0),
                    value[2] + (relative[2] ? base.field_1350 : 0));
        };
    }
}

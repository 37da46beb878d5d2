// Stand-in for Minecraft's ServerWorld: the one overworld (plains everywhere, difficulty normal, every chunk loaded),
// its entities (each addition printed on one line) and its players.
package net.minecraft;

import java.util.*;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5425 {
    private static final class_6880<class_1959> PLAINS = new class_6880<>(new class_1959(),
            class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("plains")));
    private final MinecraftServer server;
    private final class_1928 gameRules = new class_1928();
    private final List<class_1297> entities = new ArrayList<>();

    public class_3218(MinecraftServer server) { this.server = server; }

    public MinecraftServer method_8503() { return server; }
    @Override public class_3218 method_8410() { return this; }
    public class_1928 method_64395() { return gameRules; }
    /**
     * Difficulty is fixed at normal here, where Minecraft follows the world's setting.
     */
    public class_1267 method_8407() { return class_1267.field_5802; }
    public class_1266 method_8404(class_2338 pos) { return new class_1266(method_8407()); }
    public class_6880<class_1959> method_23753(class_2338 pos) { return PLAINS; }
    public boolean method_8393(int chunkX, int chunkZ) { return true; }
    public List<class_3222> method_18456() { return method_18766(p -> true); }
    public List<class_3222> method_18766(Predicate<? super class_3222> filter) {
        return server.method_3760().method_14571().stream().filter(p -> p.method_37908() == this && filter.test(p)).toList();
    }
    public List<class_1297> method_27909() { return List.copyOf(entities); }

    /** The block above the highest block with a collision shape in that column. */
    public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        // The heightmap type is ignored here, so every type gives the same position, unlike
        // Minecraft, where each type counts different blocks.
        int top = 63;
        for (class_2338 p : blocks.keySet())
            if (p.method_10263() == pos.method_10263() && p.method_10260() == pos.method_10260()) top = Math.max(top, p.method_10264());
        for (int y = top; y >= method_31607(); y--) {
            class_2338 p = new class_2338(pos.method_10263(), y, pos.method_10260());
            if (!method_8320(p).method_26220(this, p).method_1110()) return p.method_10069(0, 1, 0);
        }
        return new class_2338(pos.method_10263(), method_31607(), pos.method_10260());
    }

    /** Whether no block's collision shape overlaps the entity's bounding box. */
    public boolean method_17892(class_1297 entity) {
        class_238 box = entity.method_5829();
        for (int x = (int) Math.floor(box.field_1323); x < Math.ceil(box.field_1320); x++)
            for (int y = (int) Math.floor(box.field_1322); y < Math.ceil(box.field_1325); y++)
                for (int z = (int) Math.floor(box.field_1321); z < Math.ceil(box.field_1324); z++) {
                    class_2338 p = new class_2338(x, y, z);
                    for (class_238 b : method_8320(p).method_26220(this, p).method_1090())
                        if (b.method_989(x, y, z).method_994(box)) return false;
                }
        return true;
    }

    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.contains(entity)) return false;
        entities.add(entity);
        StringBuilder line = new StringBuilder("Entity added: ").append(class_7923.field_41177.method_10221(entity.method_5864()))
                .append(" \"").append(entity.method_5477().getString()).append("\" at ").append(entity.method_19538());
        if (entity instanceof class_1309 living)
            line.append(String.format(Locale.ROOT, " health %.1f/%.1f", living.method_6032(), living.method_6063()));
        if (entity instanceof class_1542 item)
            line.append(' ').append(item.method_6983().method_7947()).append(' ').append(item.method_6983().method_7909());
        server.print(line.toString());
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    void removeEntity(class_1297 entity) {
        if (entities.remove(entity)) ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** One world tick: time advances and due block ticks run. */
    public void method_18765(java.util.function.BooleanSupplier shouldKeepTicking) {
        // Only time and block ticks move here; Minecraft's tick also runs entities, weather and
        // chunks.
        time++;
        runScheduledTicks();
    }
}

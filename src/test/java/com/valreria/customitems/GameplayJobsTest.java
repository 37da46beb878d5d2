/*
 * Drives a launched server through console lines and checks what it prints for tooltips, creative
 * tabs, block placement, breaking and drops, dripstone growth, mob summoning, spawn eggs, mob
 * deaths and natural spawning, plus pure block-geometry checks. Each test writes content JSON
 * under world/ItemWeaver before starting or before a reload, then runs lines. The output is sliced
 * from a mark so that only text printed by those lines is matched. Reads and changes of world
 * state go through onServer, which runs them on the server thread and waits for the result.
 */
package com.valreria.customitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.GameLines;
import host.Launcher;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 5 to 10 and 12 to 15 through the console lines that stand in for a player, on the example content. */
class GameplayJobsTest {
    /**
     * Group 1 is the entity type, 2 the quoted name, 3 to 5 the x, y and z, and 6 the rest of the
     * line. For "Entity added: minecraft:item "ItemWeaver Gem" at (0.50, 64.50, 0.50) 1
     * valreria_item:hot_item_002", group 6 is " 1 valreria_item:hot_item_002"; for mobs it holds
     * the health.
     */
    private static final Pattern ADDED = Pattern.compile("Entity added: (\\S+) \"([^\"]*)\" at \\(([-\\d.]+), ([-\\d.]+), ([-\\d.]+)\\)(.*)");
    @TempDir
    Path folder;
    /**
     * Stays null until start, so stop skips tests that fail before launching.
     */
    private Launcher server;
    /**
     * Output length when the latest run began; since slices from here, and tests that only tick
     * set it themselves.
     */
    private int mark;

    @AfterEach
    void stop() throws Exception {
        if (server != null) server.stop();
    }

    /**
     * Paths are relative to the world's ItemWeaver folder; parent folders are created and an
     * existing file is overwritten.
     */
    private void write(String relative, String json) throws Exception {
        Path file = folder.resolve("world/ItemWeaver").resolve(relative);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    private void start() throws Exception {
        server = Launcher.start(folder, true);
    }

    /** Runs the lines and returns what they printed. */
    private String run(String... lines) {
        // Taking the mark before running means only these lines' output comes back, not startup
        // text or earlier runs.
        mark = server.output().length();
        for (String line : lines) server.runLine(line);
        return since();
    }

    private String since() {
        return server.output().substring(mark);
    }

    /**
     * Queues the task on the server's executor and blocks on the future, so world access happens
     * on the server thread. A RuntimeException from the task is rethrown by join, wrapped in a
     * CompletionException.
     */
    private <T> T onServer(Supplier<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        server.server.execute(() -> {
            try { result.complete(task.get()); } catch (RuntimeException e) { result.completeExceptionally(e); }
        });
        return result.join();
    }

    private void join() {
        onServer(() -> GameLines.addPlayer(server.server, "Steve"));
    }

    private static String mobType(String contentId) {
        // Resolves the entity type made for a content id and returns its id string from
        // class_7923.field_41177; orElseThrow fails the test when the id has no mob.
        return class_7923.field_41177.method_10221(CustomContentManager.entityTypeForContentId(contentId).orElseThrow()).toString();
    }

    private static List<Matcher> added(String output, String what) {
        // The contains check runs on the whole matched line, so the filter text can hit the type,
        // the name or the trailing text.
        return output.lines().map(ADDED::matcher).filter(m -> m.matches() && m.group().contains(what)).toList();
    }

    @Test
    void job5TooltipShowsTheItemStatsAndAnUnusedSlotItsBaseline() throws Exception {
        start();
        String sword = run("tooltip valreria_item:hot_sword_001");
        assertTrue(sword.contains("Tooltip of valreria_item:hot_sword_001: ItemWeaver Sword"), sword);
        assertTrue(sword.contains("[minecraft:max_stack_size] 1") && sword.contains("[minecraft:max_damage] 900"), sword);
        assertTrue(sword.contains("minecraft:attack_damage 9.0 (mainhand), minecraft:attack_speed -2.4 (mainhand)"), sword);
        assertTrue(sword.contains("[minecraft:tool] rules=[], speed=1.0") && sword.contains("amethyst_shard"), sword);
        // After the reload, the new helmet takes hot_helmet_002, and its armor asset is
        // armor_slot_003.
        write("registry/armors/ruby_helmet.json", "{\"id\":\"ruby_helmet\",\"type\":\"helmet\",\"displayName\":\"Ruby Helmet\","
                + "\"durability\":300,\"armor\":3,\"toughness\":1.5,\"knockbackResistance\":0.1,\"rarity\":\"epic\",\"armorTexture\":\"ruby\"}");
        run("itemweaver reload");
        String helmet = run("tooltip valreria_item:hot_helmet_002");
        assertTrue(helmet.contains(": Ruby Helmet") && helmet.contains("[minecraft:rarity] epic") && helmet.contains("[minecraft:max_damage] 300"), helmet);
        assertTrue(helmet.contains("minecraft:armor 3.0 (head), minecraft:armor_toughness 1.5 (head), minecraft:knockback_resistance 0.1 (head)"), helmet);
        assertTrue(helmet.contains("slot=head, asset=valreria_item:armor_slot_003"), helmet);

        // Once the file is deleted, the slot falls back to its baseline: 4096 durability, common
        // rarity, no modifiers and no debug ID line.
        Files.delete(folder.resolve("world/ItemWeaver/registry/armors/ruby_helmet.json"));
        run("itemweaver reload");
        String unused = run("tooltip valreria_item:hot_helmet_002");
        assertTrue(unused.contains("[minecraft:max_damage] 4096") && unused.contains("[minecraft:rarity] common"), unused);
        assertFalse(unused.contains("Ruby") || unused.contains("attribute_modifiers") || unused.contains("ID:"), unused);
    }

    @Test
    void job6DebugTooltipsShowIdAndTypeUnlessTurnedOff() throws Exception {
        start();
        String shown = run("tooltip valreria_item:hot_sword_001", "tooltip valreria_item:hot_mob_egg_001");
        assertTrue(shown.contains("  ID: valreria_sword\n  Type: sword\n"), shown);
        assertTrue(shown.contains("  ID: valreria_golem\n"), shown);
        // The properties file is replaced whole, so only showdebugtooltips=false applies after the
        // reload.
        Files.writeString(folder.resolve("config/valreria_item.properties"), "showdebugtooltips=false\n");
        run("itemweaver reload");
        String hidden = run("tooltip valreria_item:hot_sword_001", "tooltip valreria_item:hot_mob_egg_001");
        assertTrue(hidden.contains("ItemWeaver Sword") && hidden.contains("ItemWeaver Golem"), hidden);
        assertFalse(hidden.contains("ID:") || hidden.contains("Type:"), hidden);
    }

    @Test
    void job7CreativeTabsListLoadedContentOrThePlaceholders() throws Exception {
        // Examples are off before the server starts, so the tabs list only placeholders, for
        // example 3 items, 5 weapons and tools and 0 mobs.
        Files.createDirectories(folder.resolve("config"));
        Files.writeString(folder.resolve("config/valreria_item.properties"), "generateexamples=false\n");
        start();
        String empty = run("tab valreria_item:items", "tab valreria_item:weapons_and_tools", "tab valreria_item:armors",
                "tab valreria_item:blocks", "tab valreria_item:mobs");
        assertTrue(empty.contains("Tab valreria_item:items (ItemWeaver Items): 3 entries\n  valreria_item:hot_item_001 "), empty);
        assertTrue(empty.contains("(ItemWeaver Weapons and Tools): 5 entries") && empty.contains("valreria_item:hot_hoe_001"), empty);
        assertTrue(empty.contains("4 entries") && empty.contains("valreria_item:hot_block_002") && empty.contains("Mobs): 0 entries"), empty);
        // Once real content loads, a tab lists only that content: the ruby fills hot_item_001 and
        // the imp's egg fills hot_mob_egg_001.
        write("registry/items/ruby.json", "{\"id\":\"ruby\",\"type\":\"item\",\"displayName\":\"Ruby\"}");
        write("registry/mobs/imp.json", "{\"id\":\"imp\",\"displayName\":\"Imp\"}");
        run("itemweaver reload");
        String loaded = run("tab valreria_item:items", "tab valreria_item:mobs", "tab minecraft:nope");
        assertTrue(loaded.contains("Items): 1 entries\n  valreria_item:hot_item_001 Ruby\n"), loaded);
        assertTrue(loaded.contains("Mobs): 1 entries\n  valreria_item:hot_mob_egg_001 Imp\n"), loaded);
        assertTrue(loaded.contains("Unknown creative tab: minecraft:nope"), loaded);
    }

    @Test
    void job8SetblockShowsTheBlockStatsAndTheShapeOfItsModel() throws Exception {
        // The model element is 16 by 8 by 16 in model units, so the slab's shape reads 1.0, 0.5,
        // 1.0 in block units.
        write("models/blocks/slab.json", "{\"elements\":[{\"from\":[0,0,0],\"to\":[16,8,16]}]}");
        write("registry/blocks/ruby_slab.json", "{\"id\":\"ruby_slab\",\"type\":\"block\",\"displayName\":\"Ruby Slab\","
                + "\"model\":\"blocks/slab.json\",\"hardness\":4,\"resistance\":12,\"lightLevel\":9}");
        start();
        // The first two placements both target 0 64 0, so the second replaces the first.
        // hot_block_003 has no content, so its name prints as the raw translation key with default
        // stats.
        String out = run("setblock 0 64 0 valreria_item:hot_block_001", "setblock 0 64 0 valreria_item:hot_block_002",
                "setblock 2 64 0 valreria_item:hot_block_003");
        assertTrue(out.contains(" to ItemWeaver Block: hardness 3.0, resistance 9.0, light 6, shape [[0.0, 0.0, 0.0 -> 1.0, 1.0, 1.0]]"), out);
        assertTrue(out.contains(" to Ruby Slab: hardness 4.0, resistance 12.0, light 9, shape [[0.0, 0.0, 0.0 -> 1.0, 0.5, 1.0]]"), out);
        assertTrue(out.contains("Set 2 64 0 to block.valreria_item.hot_block_003: hardness 1.5, resistance 6.0, light 0"), out);
    }

    @Test
    void job9BreakingSpawnsTheDropRulesAndTheSelfDrop() throws Exception {
        start();
        // Breaking needs an online player.
        assertTrue(run("break 0 63 0").contains("No player is online"));
        join();
        // Breaking bedrock spawns a gem from a drop rule and the example block spawns itself, both
        // at the block's center, for exactly two item entities in all.
        String out = run("setblock 0 64 0 minecraft:bedrock", "break 0 64 0", "setblock 1 64 0 valreria_item:hot_block_001", "break 1 64 0");
        assertTrue(out.contains("Steve broke Block{minecraft:bedrock} at 0 64 0\nEntity added: minecraft:item \"ItemWeaver Gem\" at (0.50, 64.50, 0.50) 1 valreria_item:hot_item_002"), out);
        assertTrue(out.contains("Entity added: minecraft:item \"ItemWeaver Block\" at (1.50, 64.50, 0.50) 1 valreria_item:hot_block_001"), out);
        assertEquals(2, added(out, "minecraft:item").size(), out);
        assertTrue(onServer(() -> server.server.method_30002().method_8320(new class_2338(0, 64, 0)).method_26215()));
        // Stone broken here spawns no item entity at all.
        String plain = run("setblock 2 64 0 stone", "break 2 64 0");
        assertTrue(plain.contains("Steve broke") && added(plain, "minecraft:item").isEmpty(), plain);
    }

    @Test
    void job10DripstoneHangsGrowsIntoAColumnAndFallsWithoutSupport() throws Exception {
        start();
        join();
        // Using the item on the stone's down face hangs a tip at 0 69 0. The second use, below it,
        // adds a new tip and turns the old tip into a frustum.
        String out = run("setblock 0 70 0 stone", "use valreria_item:hot_dripstone_001 0 70 0 down");
        assertTrue(out.contains("SUCCESS, 0 left\n  0 69 0 is now Block{valreria_item:hot_dripstone_001}[vertical_direction=down,thickness=tip"), out);
        out = run("use valreria_item:hot_dripstone_001 0 69 0 down");
        assertTrue(out.contains("0 68 0 is now Block{valreria_item:hot_dripstone_001}[vertical_direction=down,thickness=tip"), out);
        assertTrue(out.contains("0 69 0 is now Block{valreria_item:hot_dripstone_001}[vertical_direction=down,thickness=frustum"), out);
        // Removing the stone leaves the column without support. Four ticks let both pieces break,
        // and since still starts from the break line's mark, so the tick output is included.
        run("break 0 70 0");
        server.tick(4);
        out = since();
        assertTrue(out.contains("Block broken at 0 69 0") && out.contains("Block broken at 0 68 0"), out);
    }

    @Test
    void job12SummonPlacesTheMobWithItsNameSizeAndAttributes() throws Exception {
        write("registry/mobs/troll.json", "{\"id\":\"troll\",\"displayName\":\"Troll\",\"health\":45,\"attackDamage\":6,"
                + "\"movementSpeed\":0.3,\"followRange\":20,\"knockbackResistance\":0.4,\"width\":2,\"height\":3.5}");
        start();
        // The lines are one summon without coordinates, one at 10 64 -5 and one unknown id; trolls
        // keeps the matches in output order, so index 1 is the placed one.
        String out = run("itemweaver summon troll", "itemweaver summon troll 10 64 -5", "itemweaver summon nobody");
        List<Matcher> trolls = added(out, "\"Troll\"");
        assertEquals(2, trolls.size(), out);
        assertTrue(trolls.get(1).group(6).contains("health 45.0/45.0") && out.contains("Summoned troll"), out);
        assertTrue(out.contains("Unknown ItemWeaver mob content id: nobody"), out);
        // Filtering on x > 9 picks the troll summoned at 10 64 -5. Each array holds x, z, box
        // width, box height, then four attribute values.
        double[] stats = onServer(() -> server.server.method_30002().method_27909().stream()
                .filter(e -> e instanceof DynamicMobEntity && e.method_23317() > 9).map(e -> {
                    DynamicMobEntity mob = (DynamicMobEntity) e;
                    class_238 box = mob.method_5829();
                    return new double[] {mob.method_23317(), mob.method_23321(), box.field_1320 - box.field_1323, box.field_1325 - box.field_1322,
                            mob.method_45325(class_5134.field_23721), mob.method_45325(class_5134.field_23719),
                            mob.method_45325(class_5134.field_23717), mob.method_45325(class_5134.field_23718)};
                }).findFirst().orElseThrow());
        // The expected values trace the JSON: 10 + 0.5 and -5 + 0.5 for the center, width 2,
        // height 3.5, then attackDamage 6, movementSpeed 0.3, followRange 20 and
        // knockbackResistance 0.4. Rounding to three places absorbs floating-point error in values
        // like 0.3.
        assertEquals(List.of(10.5, -4.5, 2.0, 3.5, 6.0, 0.3, 20.0, 0.4),
                java.util.Arrays.stream(stats).map(v -> Math.round(v * 1000) / 1000.0).boxed().toList());
    }

    @Test
    void job13SpawnItemPutsTheMobNextToTheFaceAndIsUsedUp() throws Exception {
        start();
        join();
        // No face is given and the output reports up, so the mob stands on top of 3 63 4 at the
        // block's center, 3.5, 64.0, 4.5, and the single egg is used up.
        String out = run("use valreria_item:hot_mob_egg_001 3 63 4");
        assertTrue(out.contains("Entity added: valreria_item:hot_mob_001 \"ItemWeaver Golem\" at (3.50, 64.00, 4.50) health 60.0/60.0"), out);
        assertTrue(out.contains("Steve used valreria_item:hot_mob_egg_001 on up of 3 63 4: SUCCESS, 0 left"), out);
        // Using the east face of 3 64 4 moves the spawn one block along x, to 4.5.
        out = run("setblock 3 64 4 stone", "use valreria_item:hot_mob_egg_001 3 64 4 east");
        assertTrue(out.contains("at (4.50, 64.00, 4.50)"), out);
    }

    @Test
    void job14KillingACustomMobSpawnsItsDrops() throws Exception {
        // An amount of 3 gives three gems, chance 100 always gives the two sticks, and chance 0
        // never gives dust.
        write("registry/mobs/troll.json", "{\"id\":\"troll\",\"displayName\":\"Troll\",\"drops\":["
                + "{\"item\":\"valreria_gem\",\"amount\":3},{\"item\":\"minecraft:stick\",\"amount\":2,\"chance\":100},"
                + "{\"item\":\"valreria_dust\",\"chance\":0}]}");
        start();
        String out = run("itemweaver summon troll 0 64 0", "kill " + mobType("troll"));
        assertTrue(out.contains("\"ItemWeaver Gem\" at (0.50, 64.50, 0.50) 3 valreria_item:hot_item_002"), out);
        assertTrue(out.contains("2 minecraft:stick") && !out.contains("ItemWeaver Dust"), out);
        assertTrue(out.contains("Killed 1 " + mobType("troll")), out);
        // The killed troll must be gone from the world afterwards.
        assertTrue(onServer(() -> server.server.method_30002().method_27909().stream().noneMatch(e -> e instanceof DynamicMobEntity)));
    }

    @Test
    void job15MobsSpawnNaturallyNearPlayersInMatchingBiomesWithinTheCaps() throws Exception {
        write("registry/mobs/wolf.json", "{\"id\":\"plains_wolf\",\"displayName\":\"Plains Wolf\","
                + "\"spawn\":{\"biomes\":[\"plains\"],\"chance\":100,\"groupMin\":5,\"groupMax\":5,\"maxNearby\":2}}");
        write("registry/mobs/camel.json", "{\"id\":\"camel\",\"displayName\":\"Camel\","
                + "\"spawn\":{\"biomes\":[\"minecraft:desert\"],\"chance\":100}}");
        start();
        // tick does not go through run, so the mark is set here by hand.
        mark = server.output().length();
        // With no player online, 200 ticks spawn no custom mob at all.
        server.tick(200);
        assertTrue(added(since(), "valreria_item:hot_mob").isEmpty(), since());
        join();
        server.tick(100);
        List<Matcher> wolves = added(since(), "\"Plains Wolf\"");
        // One attempt in 100 ticks: a group of 5 cut to maxNearby 2, 24 to 56 blocks (plus the group's spread) away.
        assertEquals(2, wolves.size(), since());
        for (Matcher wolf : wolves) {
            // Distance is measured horizontally from x 0, z 0. The bounds of 19 and 62 widen the
            // 24 to 56 ring to allow for the group's spread, and every wolf must stand at y 64.
            double distance = Math.hypot(Double.parseDouble(wolf.group(3)), Double.parseDouble(wolf.group(5)));
            assertTrue(distance > 19 && distance < 62 && wolf.group(4).equals("64.00"), wolf.group());
        }
        // The camel's desert-only rule produces nothing here.
        assertTrue(added(since(), "\"Camel\"").isEmpty(), since());
    }

    @Test
    void dropsAreSplitIntoStacksWithinTheItemAndEntityBudgets() throws Exception {
        // Pebbles stack to 16, so a 40-pebble drop has to be split.
        write("registry/items/pebble.json", "{\"id\":\"pebble\",\"type\":\"item\",\"stackSize\":16}");
        write("drops/stone_pebbles.json", "{\"block\":\"minecraft:stone\",\"drop\":\"pebble\",\"amount\":40}");
        for (int i = 0; i < 4; i++) {
            write("drops/bedrock_dust_" + i + ".json", "{\"block\":\"minecraft:bedrock\",\"drop\":\"valreria_dust\",\"amount\":64}");
        }
        write("drops/barrier_swords.json", "{\"block\":\"minecraft:barrier\",\"drop\":\"valreria_sword\",\"amount\":64}");
        write("registry/mobs/troll.json", "{\"id\":\"troll\",\"drops\":[{\"item\":\"valreria_ingot\",\"amount\":200},"
                + "{\"item\":\"valreria_gem\",\"amount\":5}]}");
        start();
        join();
        // The block at 0 63 0 is stone, so the pebble rule gives 40 items, split by the stack size
        // of 16 into 16, 16 and 8.
        assertEquals(List.of(16, 16, 8), counts(run("break 0 63 0")));
        // 4 x 64 dust merged use the whole 256-item budget, so the example's later gem rule drops nothing.
        assertEquals(List.of(64, 64, 64, 64), counts(run("setblock 0 64 0 bedrock", "break 0 64 0")));
        // 65 swords that do not stack: 32 entities at most.
        assertEquals(32, counts(run("setblock 0 64 0 barrier", "break 0 64 0")).size());
        // A death drops at most 128 items: the ingots use the whole budget.
        assertEquals(List.of(64, 64), counts(run("itemweaver summon troll", "kill " + mobType("troll"))));
        // Creative players' breaks drop nothing.
        onServer(() -> server.server.method_3760().method_14571().get(0).method_31549().field_7477 = true);
        assertTrue(counts(run("break 1 63 0")).isEmpty());
    }

    /**
     * Group 6 starts with the stack count, so " 16 valreria_item:..." trims and splits to 16.
     */
    private static List<Integer> counts(String output) {
        return added(output, "minecraft:item").stream().map(m -> Integer.parseInt(m.group(6).trim().split(" ")[0])).toList();
    }

    @Test
    void dripstoneThicknessFollowsTheColumnAndTipsMerge() throws Exception {
        start();
        join();
        run("setblock 0 70 0 stone");
        // Each use below the last piece extends the column down, from 69 to 66.
        for (int y = 70; y > 66; y--) run("use valreria_item:hot_dripstone_001 0 " + y + " 0 down");
        // Thickness runs from base at the top through middle and frustum to tip at the bottom of a
        // four-piece column.
        assertEquals(List.of("base", "middle", "frustum", "tip"), onServer(() -> java.util.stream.IntStream.of(69, 68, 67, 66)
                .mapToObj(y -> thickness(0, y, 0)).toList()));
        // One piece hangs down from stone at 2 66 0 into 65, and one stands up on 2 63 0 into 64,
        // so the two tips touch and both become tip_merge.
        run("setblock 2 66 0 stone", "use valreria_item:hot_dripstone_001 2 66 0 down", "use valreria_item:hot_dripstone_001 2 63 0 up");
        assertEquals(List.of("tip_merge", "tip_merge"), onServer(() -> List.of(thickness(2, 65, 0), thickness(2, 64, 0))));
        // A sideways face fails and the item is kept, one left.
        assertTrue(run("use valreria_item:hot_dripstone_001 2 66 0 east").contains("FAIL, 1 left"));
    }

    private String thickness(int x, int y, int z) {
        // Reads the block state's text and keeps only the thickness value. Callers run it inside
        // onServer so the world is read on the server thread; with no thickness property, the
        // whole state text comes back.
        String state = server.server.method_30002().method_8320(new class_2338(x, y, z)).toString();
        return state.replaceAll(".*thickness=([a-z_]+).*", "$1");
    }

    @Test
    void blockShapeComesFromTheModelAndItsOverride() {
        // Bounds stay in model units of 0 to 16, and a single half-height element gives a
        // non-opaque slab.
        BlockGeometry slab = BlockGeometry.fromModel("{\"elements\":[{\"from\":[0,0,0],\"to\":[16,8,16]}]}");
        assertEquals(new BlockGeometry(false, 0, 0, 0, 16, 8, 16), slab);
        // Two halves that together fill the cube give FULL_CUBE.
        assertEquals(BlockGeometry.FULL_CUBE, BlockGeometry.fromModel(
                "{\"elements\":[{\"from\":[0,0,0],\"to\":[16,8,16]},{\"from\":[0,8,0],\"to\":[16,16,16]}]}"));
        // A rotated element keeps its unrotated bounds.
        assertEquals(new BlockGeometry(false, 2, 0, 2, 14, 16, 14), BlockGeometry.fromModel(
                "{\"elements\":[{\"from\":[2,0,2],\"to\":[14,16,14],\"rotation\":{\"angle\":45}}]}"));
        // A parent alone decides opacity: cross is not opaque, and cube_all is.
        assertFalse(BlockGeometry.fromModel("{\"parent\":\"block/cross\"}").opaque());
        assertTrue(BlockGeometry.fromModel("{\"parent\":\"block/cube_all\"}").opaque());
        // An override of true with FULL makes the slab an opaque full cube.
        assertEquals(new BlockGeometry(true, 0, 0, 0, 16, 16, 16), BlockGeometry.apply(slab,
                new BlockShapeOverride(true, BlockShapeOverride.HitboxMode.FULL, null)));
        // CUSTOM takes the given box, and a null opacity keeps the slab's false.
        assertEquals(new BlockGeometry(false, 4, 0, 4, 12, 2, 12), BlockGeometry.apply(slab,
                new BlockShapeOverride(null, BlockShapeOverride.HitboxMode.CUSTOM, new double[] {4, 0, 4, 12, 2, 12})));
    }
}

/*
 * Starts the server with Launcher.start on a JUnit temporary folder, drives it with console lines
 * through runLine, and checks the content folder under world/ItemWeaver, the generated data pack
 * under world/datapacks and the log that output() collects. write() changes content between
 * reloads while the server runs, and slotOf() reads slots through CustomContentManager's static
 * lookup, which the tests call after stop() as well as before. Each test stops every server it
 * starts; the last test calls CustomContentManager.reload directly to reach its side effect hooks.
 */
package com.valreria.customitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.gson.JsonParser;
import host.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 4 and 11 on the server stand-in, as a server owner runs them from the console. */
@Timeout(60)
class ServerJobsTest {
    /**
     * A fresh empty folder for each test, so no test sees another's content or slot files.
     */
    @TempDir
    Path folder;

    private Path content() {
        return folder.resolve("world/ItemWeaver");
    }

    /**
     * Parent folders are created first so a file can go into a registry folder that does not exist
     * yet; an existing file is overwritten.
     */
    private void write(String relative, String json) throws Exception {
        Path file = content().resolve(relative);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /**
     * An id without a slot gives the text none, so before and after values compare as strings even
     * when one side is missing.
     */
    private static String slotOf(String id) {
        return CustomContentManager.itemForContentId(id).map(item -> item.toString()).orElse("none");
    }

    @Test
    void startRegistersSlotsWritesExamplesAndEnablesTheRecipePack() throws Exception {
        Launcher server = Launcher.start(folder, true);
        server.stop();
        assertEquals(12928, ValreriaItems.allSlots().size());
        assertEquals(64, ValreriaMobs.allEntityTypes().size());
        assertTrue(Files.isRegularFile(content().resolve("README.txt")));
        assertTrue(Files.isRegularFile(content().resolve("registry/weapons_and_tools/valreria_sword.json")));
        assertTrue(CustomContentManager.itemForContentId("valreria_sword").isPresent());
        // Each assertion passes the whole log as its message, so a failure prints what the server
        // said.
        assertTrue(server.output().contains("Data pack file/valreria_item_generated: 7 recipe files"), server.output());
        Path recipes = folder.resolve("world/datapacks/valreria_item_generated/data/valreria_item/recipe");
        // Each tool's first recipe contributes its pattern array as JSON text; five distinct
        // entries mean no two tool recipes share a grid.
        Set<String> toolPatterns = new HashSet<>();
        for (String tool : List.of("sword", "pickaxe", "axe", "shovel", "hoe")) {
            toolPatterns.add(JsonParser.parseString(Files.readString(recipes.resolve("hot_" + tool + "_001.json")))
                .getAsJsonObject().get("pattern").toString());
        }
        assertEquals(5, toolPatterns.size(), toolPatterns.toString());
        assertFalse(server.output().contains("Exception"), server.output());
    }

    @Test
    void examplesAreWrittenOnceAndNeverOverEditsOrWhenTurnedOff() throws Exception {
        Launcher.start(folder, true).stop();
        write("registry/items/valreria_gem.json", "{\"id\":\"valreria_gem\",\"type\":\"item\",\"displayName\":\"Mine\"}");
        Launcher.start(folder, true).stop();
        assertTrue(Files.readString(content().resolve("registry/items/valreria_gem.json")).contains("Mine"));

        // A separate server root whose config turns example generation off before its first start
        // there, so nothing in it was written earlier.
        Path other = folder.resolve("other");
        Files.createDirectories(other.resolve("config"));
        Files.writeString(other.resolve("config/valreria_item.properties"), "generateexamples=false\n");
        Launcher.start(other, true).stop();
        assertFalse(Files.exists(other.resolve("world/ItemWeaver/README.txt")));
        assertFalse(Files.exists(other.resolve("world/ItemWeaver/registry/items/valreria_gem.json")));
    }

    @Test
    void reloadAppliesNewContentReportsBrokenFilesAndKeepsContentOnABadRecipe() throws Exception {
        Launcher server = Launcher.start(folder, true);
        write("registry/items/ruby.json", "{\"id\":\"ruby\",\"type\":\"item\",\"displayName\":\"Ruby\"}");
        write("registry/items/broken.json", "{\"type\":\"item\"");
        server.runLine("itemweaver reload");
        assertTrue(server.output().contains("ItemWeaver reloaded 19 items, 1 mobs and 2 drops."), server.output());
        assertTrue(server.output().contains("Some files had errors"));
        assertTrue(CustomContentManager.itemForContentId("ruby").isPresent());

        // The unknown shapeless ingredient fails the whole reload: sapphire stays absent and ruby
        // from the previous reload stays present.
        write("registry/items/sapphire.json", "{\"id\":\"sapphire\",\"type\":\"item\",\"recipe\":{\"type\":\"shapeless\","
            + "\"ingredients\":[\"no_such_item\"]}}");
        server.runLine("valreria_ce reload");
        assertTrue(server.output().contains("ItemWeaver reload failed"), server.output());
        assertTrue(CustomContentManager.itemForContentId("sapphire").isEmpty());
        assertTrue(CustomContentManager.itemForContentId("ruby").isPresent());

        Files.delete(content().resolve("registry/items/sapphire.json"));
        // With sapphire deleted this reload under valreria_CE succeeds, giving the second success
        // line counted below.
        server.runLine("valreria_CE reload");
        server.stop();
        assertTrue(server.output().endsWith("Server stopped\n") || server.output().contains("Server stopped"));
        // With limit -1 trailing empty parts are kept, so pieces minus one is the exact number of
        // occurrences: the first and last reloads make 2 and the failed one adds none.
        assertEquals(2, server.output().split("ItemWeaver reloaded 19 items", -1).length - 1);
    }

    @Test
    void slotsStayWithTheirIdsAcrossReloadsAndRestarts() throws Exception {
        Launcher server = Launcher.start(folder, true);
        String gem = slotOf("valreria_gem");
        String dust = slotOf("valreria_dust");
        // Removing dust and adding ruby in one reload checks that the slot dust held is not handed
        // to ruby.
        Files.delete(content().resolve("registry/items/valreria_dust.json"));
        write("registry/items/ruby.json", "{\"id\":\"ruby\",\"type\":\"item\"}");
        server.runLine("itemweaver reload");
        server.stop();
        assertEquals(gem, slotOf("valreria_gem"));
        assertNotEquals(dust, slotOf("ruby"));

        // A full restart must read the saved assignments, so the gem keeps its slot and both the
        // file and its backup exist.
        Launcher.start(folder, true).stop();
        assertEquals(gem, slotOf("valreria_gem"));
        Path internal = StableSlotAssignments.internalDirectory(content());
        assertTrue(Files.isRegularFile(internal.resolve("slot-assignments.json")));
        assertTrue(Files.isRegularFile(internal.resolve("slot-assignments.json.bak")));
    }

    @Test
    void recipePackHoldsSlotRecipesHiddenTagAndDripstoneData() throws Exception {
        Launcher server = Launcher.start(folder, true);
        // This dripstone block's slot hot_dripstone_001 must appear in the pickaxe mineable tag
        // and get its own block loot table.
        write("registry/blocks/ruby_spike.json", "{\"id\":\"ruby_spike\",\"type\":\"dripstone\","
            + "\"dripstone\":{\"texturePrefix\":\"blocks/ruby\"}}");
        server.runLine("itemweaver reload");
        server.stop();
        Path pack = folder.resolve("world/datapacks/valreria_item_generated");
        String sword = Files.readString(pack.resolve("data/valreria_item/recipe/hot_sword_001.json"));
        assertTrue(sword.contains("valreria_item:hot_sword_001") && sword.contains("valreria_item:hot_item_"), sword);
        String hidden = Files.readString(pack.resolve("data/c/tags/item/hidden_from_recipe_viewers.json"));
        // The quotes around the sword id make the check match that exact tag entry, not a longer
        // id that begins with it.
        assertTrue(hidden.contains("valreria_item:hot_item_2048") && !hidden.contains("\"valreria_item:hot_sword_001\""));
        assertTrue(Files.readString(pack.resolve("data/minecraft/tags/block/mineable/pickaxe.json"))
            .contains("valreria_item:hot_dripstone_001"));
        assertTrue(Files.isRegularFile(pack.resolve("data/valreria_item/loot_table/blocks/hot_dripstone_001.json")));
        assertTrue(server.output().contains("file/valreria_item_generated"));
    }

    @Test
    void failedSideEffectsRollBackAndKeepThePreviousContent() throws Exception {
        Launcher server = Launcher.start(folder, true);
        write("registry/items/ruby.json", "{\"id\":\"ruby\",\"type\":\"item\"}");
        AtomicBoolean rolledBack = new AtomicBoolean();
        ContentLoadResult[] result = new ContentLoadResult[1];
        // The reload runs on the server thread through execute; the one-element array hands its
        // result back, and the two ticks below give the server thread time to run it before it is
        // read.
        server.server.execute(() -> result[0] = CustomContentManager.reload(server.server, loaded ->
            new CustomContentManager.ReloadSideEffects() {
                // A failing commit must make reload call rollback and report the result as not
                // applied.
                @Override public void commit() throws Exception { throw new java.io.IOException("disk full"); }
                @Override public void rollback() { rolledBack.set(true); }
                @Override public void finish() { }
            }));
        server.tick(2);
        server.stop();
        assertFalse(result[0].applied());
        assertTrue(rolledBack.get());
        assertTrue(CustomContentManager.itemForContentId("ruby").isEmpty());
        assertTrue(CustomContentManager.itemForContentId("valreria_gem").isPresent());
    }
}

/*
 * Checks the JSON parsers. An item file becomes a CustomItemDefinition with its kind, stats and
 * recipe keys, and bad item files throw IllegalArgumentException naming the file. A mob's width
 * and height come from its geo model's cubes unless the mob file sets them. Files go under a
 * temporary folder that parseMob also takes as the root for model paths.
 */
package com.valreria.customitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonParsersTest {
    @TempDir
    Path dir;

    /**
     * Creates parent folders so nested paths such as registry/mobs can be written.
     */
    private Path write(String name, String json) throws IOException {
        Path file = dir.resolve(name);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, json);
    }

    @Test
    void parsesItemsAndRejectsMissingIdUnknownTypeAndBadJsonNamingTheFile() throws IOException {
        CustomItemDefinition sword = JsonParsers.parseItem(write("sword.json", """
                {"id": "ruby_sword", "type": "sword", "attackDamage": 7,
                 "recipe": {"type": "shaped", "pattern": ["A"], "keys": {"A": "ruby"}}}"""));
        assertEquals(ContentKind.SWORD, sword.type());
        assertEquals(7.0, sword.attackDamage());
        assertEquals(Map.of("A", "ruby"), sword.recipe().keys());

        // A missing id, an unknown type and truncated JSON must each fail with the file name in
        // the message.
        Map<String, String> broken = Map.of(
                "no_id.json", "{\"type\": \"item\"}",
                "wand.json", "{\"id\": \"wand\", \"type\": \"wand\"}",
                "cut.json", "{\"id\": ");
        for (Map.Entry<String, String> file : broken.entrySet()) {
            Exception error = assertThrows(IllegalArgumentException.class,
                    () -> JsonParsers.parseItem(write(file.getKey(), file.getValue())));
            assertTrue(error.getMessage().contains(file.getKey()), error.getMessage());
        }
        // wand.json is still on disk from the loop, so it is parsed again to check the reason
        // text.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> JsonParsers.parseItem(dir.resolve("wand.json")))
                .getMessage().contains("unknown type"));
    }

    @Test
    void mobSizeComesFromGeoModelCubesUnlessGiven() throws IOException {
        // Across both cubes, x spans -7 to 7 and z spans -10 to 10, so the wider side is 20 model
        // units, and y spans 0 to 32.
        write("geo/mobs/golem.geo.json", """
                {"minecraft:geometry": [{"bones": [
                  {"name": "body", "cubes": [{"origin": [-7, 0, -3], "size": [14, 24, 6]}]},
                  {"name": "head", "cubes": [{"origin": [-3, 24, -10], "size": [6, 8, 20]}]}]}]}""");
        CustomMobDefinition auto = JsonParsers.parseMob(write("registry/mobs/golem.json",
                "{\"id\": \"golem\", \"geo\": {\"model\": \"mobs/golem.geo.json\"}}"), dir);
        // The width is 20 / 16 = 1.25 blocks, taken from the wider z side rather than the 14-unit
        // x side, and the height is 32 / 16 = 2.0.
        assertEquals(1.25, auto.width());
        assertEquals(2.0, auto.height());

        // A width given in the file wins, while the height still comes from the model.
        CustomMobDefinition given = JsonParsers.parseMob(write("registry/mobs/wide.json",
                "{\"id\": \"wide\", \"width\": 3, \"geo\": {\"model\": \"mobs/golem.geo.json\"}}"), dir);
        assertEquals(3.0, given.width());
        assertEquals(2.0, given.height());
    }
}

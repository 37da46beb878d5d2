/*
 * Loads two boolean settings from the mod's properties file in the Fabric config folder and
 * publishes them through a volatile static field. Before load() runs, current() returns the
 * all-true defaults. A missing file is created with both keys set to true. A read or write failure
 * only logs a warning, and any key not read by then falls back to true.
 */
package com.valreria.customitems;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/** Settings from config/valreria_item.properties; both keys default to true. */
public record ValreriaConfig(boolean generateExamples, boolean showDebugTooltips) {
    /**
     * Volatile so a load on one thread is seen by readers on other threads; it is replaced as a
     * whole record and only assigned in load().
     */
    private static volatile ValreriaConfig current = new ValreriaConfig(true, true);

    public static ValreriaConfig current() {
        return current;
    }

    /** Reads the file, writing it with the defaults when missing, and makes the result current. */
    public static ValreriaConfig load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve(ValreriaConstants.MOD_ID + ".properties");
        Properties properties = new Properties();
        try {
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    properties.load(reader);
                }
            } else {
                properties.setProperty("generateexamples", "true");
                properties.setProperty("showdebugtooltips", "true");
                Files.createDirectories(file.getParent());
                try (Writer writer = Files.newBufferedWriter(file)) {
                    properties.store(writer, "ItemWeaver settings");
                }
            }
        } catch (IOException exception) {
            ValreriaItemMod.LOGGER.warn("Could not read {}, using defaults", file, exception);
        }
        current = new ValreriaConfig(flag(properties, "generateexamples"), flag(properties, "showdebugtooltips"));
        return current;
    }

    private static boolean flag(Properties properties, String key) {
        // Only the word false turns a flag off, in any case and with surrounding spaces trimmed; a
        // missing key, an empty value or a typo such as no all read as true.
        return !"false".equalsIgnoreCase(properties.getProperty(key, "true").trim());
    }
}

/*
 * Tests StableSlotAssignments through read, assign and save on a JUnit temporary root, along with
 * the slot name helpers of ValreriaItems, ValreriaMobs and ValreriaArmorMaterials. Assignments are
 * kept per kind, so one id can hold different slots under item and block.
 */
package com.valreria.customitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StableSlotAssignmentsTest {
    private static final List<String> SLOTS = List.of("s1", "s2", "s3", "s4");

    @TempDir
    Path root;

    @Test
    void slotNamesKeepAsciiDigitsWhenTheDefaultLocaleWritesOtherDigits() {
        // The FORMAT default is set to Arabic for Egypt, whose number formatting can use non-ASCII
        // digits, and is restored in finally so later tests keep their locale.
        Locale before = Locale.getDefault(Locale.Category.FORMAT);
        Locale.setDefault(Locale.Category.FORMAT, Locale.forLanguageTag("ar-EG"));
        try {
            assertEquals("hot_item_007", ValreriaItems.slotName(ContentKind.ITEM, 7));
            assertEquals("hot_mob_egg_007", ValreriaMobs.spawnSlotName(7));
            assertEquals("armor_slot_007", ValreriaArmorMaterials.materialPathForIndex(7));
        } finally {
            Locale.setDefault(Locale.Category.FORMAT, before);
        }
    }

    @Test
    void slotsStayAcrossRerunsAreNeverReusedAndNewIdsTakeTheLowestFree() throws IOException {
        StableSlotAssignments first = StableSlotAssignments.read(root);
        // a gets s1 though c is first in the list, so new ids are assigned in sorted order.
        assertEquals(Map.of("a", "s1", "b", "s2", "c", "s3"), first.assign("item", List.of("c", "a", "b"), SLOTS));
        first.save(root);

        // b is gone but keeps s2, so the new d takes s4.
        StableSlotAssignments second = StableSlotAssignments.read(root);
        assertEquals(Map.of("a", "s1", "c", "s3", "d", "s4"), second.assign("item", List.of("d", "c", "a"), SLOTS));
        second.save(root);

        // b, absent from the last assign, still reads back s2, and the same id under block starts
        // again from s1.
        assertEquals(Map.of("b", "s2"), StableSlotAssignments.read(root).assign("item", List.of("b"), SLOTS));
        assertEquals(Map.of("b", "s1"), StableSlotAssignments.read(root).assign("block", List.of("b"), SLOTS));
        assertTrue(Files.exists(StableSlotAssignments.internalDirectory(root).resolve("slot-assignments.json.bak")));
    }

    @Test
    void fullPoolIsAnErrorAndADamagedFileFallsBackToItsBackup() throws IOException {
        StableSlotAssignments assignments = StableSlotAssignments.read(root);
        assertThrows(IllegalStateException.class, () -> assignments.assign("mob", List.of("x", "y"), List.of("m1")));
        assignments.save(root);

        Path file = StableSlotAssignments.internalDirectory(root).resolve("slot-assignments.json");
        Files.writeString(file, "{damaged");
        // x gets m1 though m2 is first in the pool, so the read recovered the earlier x to m1
        // mapping from the backup instead of starting empty.
        assertEquals(Map.of("x", "m1"), StableSlotAssignments.read(root).assign("mob", List.of("x"), List.of("m2", "m1")));
        Files.writeString(file.resolveSibling("slot-assignments.json.bak"), "{broken");
        assertThrows(IOException.class, () -> StableSlotAssignments.read(root));
    }
}

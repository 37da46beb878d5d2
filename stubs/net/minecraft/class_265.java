// Stand-in for Minecraft's VoxelShape: a union of boxes in block coordinates (0 to 1).
package net.minecraft;

import java.util.List;

public final class class_265 {
    private final List<class_238> boxes;

    class_265(List<class_238> boxes) { this.boxes = boxes; }

    public List<class_238> method_1090() { return boxes; }
    public boolean method_1110() { return boxes.isEmpty(); }

    /** Whether one box covers the whole face of the block on that side. */
    boolean coversFace(class_2350 side) {
        // A face covered only by several boxes together counts as uncovered here, unlike the game,
        // which tests the union of the boxes.
        for (class_238 b : boxes) {
            boolean full = switch (side) {
                case field_11033 -> b.field_1322 <= 0 && b.field_1323 <= 0 && b.field_1321 <= 0 && b.field_1320 >= 1 && b.field_1324 >= 1;
                case field_11036 -> b.field_1325 >= 1 && b.field_1323 <= 0 && b.field_1321 <= 0 && b.field_1320 >= 1 && b.field_1324 >= 1;
                case field_11043 -> b.field_1321 <= 0 && b.field_1323 <= 0 && b.field_1322 <= 0 && b.field_1320 >= 1 && b.field_1325 >= 1;
                case field_11035 -> b.field_1324 >= 1 && b.field_1323 <= 0 && b.field_1322 <= 0 && b.field_1320 >= 1 && b.field_1325 >= 1;
                case field_11039 -> b.field_1323 <= 0 && b.field_1322 <= 0 && b.field_1321 <= 0 && b.field_1325 >= 1 && b.field_1324 >= 1;
                case field_11034 -> b.field_1320 >= 1 && b.field_1322 <= 0 && b.field_1321 <= 0 && b.field_1325 >= 1 && b.field_1324 >= 1;
            };
            if (full) return true;
        }
        return false;
    }
    @Override public String toString() { return boxes.isEmpty() ? "empty" : boxes.toString(); }
}

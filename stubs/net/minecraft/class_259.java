// Stand-in for Minecraft's VoxelShapes.
package net.minecraft;

import java.util.List;

public final class class_259 {
    private static final class_265 FULL = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1))), EMPTY = new class_265(List.of());

    public static class_265 method_1077() { return FULL; }
    public static class_265 method_1073() { return EMPTY; }
    /**
     * Reversed bounds give an empty shape here, where the game throws IllegalArgumentException.
     */
    public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return minX >= maxX || minY >= maxY || minZ >= maxZ ? EMPTY : new class_265(List.of(new class_238(minX, minY, minZ, maxX, maxY, maxZ)));
    }
}

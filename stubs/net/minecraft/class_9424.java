// Stand-in for Minecraft's ToolComponent: mining rules, default mining speed and damage per block.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public record class_9424(List<class_9425> comp_2498, float comp_2499, int comp_2500, boolean comp_3816) {
    public record class_9425(class_6885<class_2248> comp_2502, Optional<Float> comp_2503, Optional<Boolean> comp_2504) {
        public static class_9425 method_58431(class_6885<class_2248> blocks, float speed) { return new class_9425(blocks, Optional.of(speed), Optional.of(true)); }
        @Override public String toString() { return comp_2502 + " speed " + comp_2503.orElse(null); }
    }

    @Override public String toString() { return "rules=" + comp_2498 + ", speed=" + comp_2499 + ", damagePerBlock=" + comp_2500; }
}

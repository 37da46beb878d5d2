// Stand-in for Minecraft's ServerPlayerConfigurationTask.
package net.minecraft;

import java.util.function.Consumer;

public interface class_8605 {
    void method_52376(Consumer<class_2596<?>> sender);
    class_8606 method_52375();

    record class_8606(String comp_1596) {}
}

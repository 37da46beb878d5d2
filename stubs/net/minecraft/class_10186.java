// Stand-in for Minecraft's EquipmentModel (client rendering; nothing renders in the stand-in).
package net.minecraft;

public final class class_10186 {
    public enum class_10190 { field_54127, field_54128 }
}

// Stand-in for GeckoLib's DataTickets (the ones used here).
package software.bernie.geckolib.constant;

import net.minecraft.class_1792;

import software.bernie.geckolib.constant.dataticket.DataTicket;

public final class DataTickets {
    public static final DataTicket<class_1792> ITEM = DataTicket.create("item", class_1792.class);
    public static final DataTicket<Boolean> IS_MOVING = DataTicket.create("is_moving", Boolean.class);

    private DataTickets() {
    }
}

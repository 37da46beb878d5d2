// Stand-in for GeckoLib's GeoRenderState: data keyed by DataTicket on a render state.
package software.bernie.geckolib.renderer.base;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.constant.dataticket.DataTicket;

public interface GeoRenderState {
    Map<DataTicket<?>, Object> getDataMap();

    default <D> void addGeckolibData(DataTicket<D> dataTicket, @Nullable D data) {
        getDataMap().put(dataTicket, data);
    }

    default boolean hasGeckolibData(DataTicket<?> dataTicket) {
        return getDataMap().containsKey(dataTicket);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    default <D> D getGeckolibData(DataTicket<D> dataTicket) {
        return (D) getDataMap().get(dataTicket);
    }

    @SuppressWarnings("unchecked")
    default <D> D getOrDefaultGeckolibData(DataTicket<D> dataTicket, @Nullable D defaultValue) {
        return (D) getDataMap().getOrDefault(dataTicket, defaultValue);
    }

    /** A plain render state for objects that have none of their own. */
    class Impl implements GeoRenderState {
        private final Map<DataTicket<?>, Object> dataMap = new HashMap<>();

        @Override
        public Map<DataTicket<?>, Object> getDataMap() {
            return dataMap;
        }
    }
}

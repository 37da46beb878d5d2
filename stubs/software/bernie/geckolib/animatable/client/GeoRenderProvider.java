// Stand-in for GeckoLib's GeoRenderProvider.
package software.bernie.geckolib.animatable.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_10034;
import net.minecraft.class_10186;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_572;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public interface GeoRenderProvider {
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {
    };
    Map<class_1792, GeoRenderProvider> PROVIDERS = new ConcurrentHashMap<>();

    /** The provider the item hands over in createGeoRenderer, asked for once; DEFAULT for other items. */
    static GeoRenderProvider of(class_1792 item) {
        if (!(item instanceof GeoItem geoItem)) return DEFAULT;
        return PROVIDERS.computeIfAbsent(item, key -> {
            GeoRenderProvider[] provided = {DEFAULT};
            geoItem.createGeoRenderer(provider -> provided[0] = provider);
            return provided[0];
        });
    }

    @Nullable
    default GeoItemRenderer<?> getGeoItemRenderer() {
        return null;
    }

    @Nullable
    default <S extends class_10034> GeoArmorRenderer<?, ?> getGeoArmorRenderer(@Nullable S renderState, class_1799 itemStack,
            class_1304 equipmentSlot, class_10186.class_10190 type, @Nullable class_572<S> original) {
        return null;
    }
}

// Stand-in for GeckoLib's GeoItemRenderer.
package software.bernie.geckolib.renderer;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;

/**
 * Unlike GeckoLib's class, this stub draws nothing and only fills render state data.
 */
public class GeoItemRenderer<T extends class_1792 & GeoAnimatable> implements GeoRenderer<T, class_1799, GeoRenderState> {
    protected final GeoModel<T> model;

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public void fillRenderState(T animatable, class_1799 stack, GeoRenderState renderState) {
        renderState.addGeckolibData(DataTickets.ITEM, animatable);
        addRenderData(animatable, stack, renderState);
    }
}

// Stand-in for GeckoLib's GeoRenderer: the render state half of a GeckoLib renderer (nothing is drawn here).
package software.bernie.geckolib.renderer.base;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public interface GeoRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    GeoModel<T> getGeoModel();

    /** Adds the animatable's own data to the render state, for the model to read. */
    default void addRenderData(T animatable, O relatedObject, R renderState) {
    }

    /** Fills the render state as a render pass would, before the model's resources are resolved from it. */
    default void fillRenderState(T animatable, O relatedObject, R renderState) {
        addRenderData(animatable, relatedObject, renderState);
    }
}

// Stand-in for GeckoLib's GeoModel: where an animatable's model, texture and animations are.
package software.bernie.geckolib.model;

import net.minecraft.class_2960;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.GeckoLibResources;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract class_2960 getModelResource(GeoRenderState renderState);

    public abstract class_2960 getTextureResource(GeoRenderState renderState);

    public abstract class_2960 getAnimationResource(T animatable);

    public BakedGeoModel getBakedModel(class_2960 location) {
        BakedGeoModel model = GeckoLibResources.getBakedModels().get(location);
        // A missing model throws IllegalArgumentException here, while GeckoLib throws its own
        // GeckoLibException.
        if (model == null) throw new IllegalArgumentException("Unable to find model: " + location);
        return model;
    }
}

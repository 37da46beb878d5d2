// Stand-in for GeckoLib's GeoArmorRenderer: picks the armor bones and their visibility per slot.
package software.bernie.geckolib.renderer;

import net.minecraft.class_10034;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;

public class GeoArmorRenderer<T extends class_1792 & GeoItem, R extends class_10034 & GeoRenderState>
        implements GeoRenderer<T, GeoArmorRenderer.RenderData, R> {
    protected final GeoModel<T> model;
    @Nullable protected GeoBone headBone;
    @Nullable protected GeoBone bodyBone;
    @Nullable protected GeoBone rightArmBone;
    @Nullable protected GeoBone leftArmBone;
    @Nullable protected GeoBone rightLegBone;
    @Nullable protected GeoBone leftLegBone;
    @Nullable protected GeoBone rightBootBone;
    @Nullable protected GeoBone leftBootBone;

    public GeoArmorRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    /** Fills the render state, then takes the armor bones of the model it names and sets them up for the slot. */
    @Override
    public void fillRenderState(T animatable, RenderData renderData, R renderState) {
        addRenderData(animatable, renderData, renderState);
        grabRelevantBones(model.getBakedModel(model.getModelResource(renderState)));
        applyBoneVisibilityBySlot(renderData.slot());
    }

    protected void grabRelevantBones(BakedGeoModel bakedModel) {
        headBone = bakedModel.getBone("armorHead").orElse(null);
        bodyBone = bakedModel.getBone("armorBody").orElse(null);
        rightArmBone = bakedModel.getBone("armorRightArm").orElse(null);
        leftArmBone = bakedModel.getBone("armorLeftArm").orElse(null);
        rightLegBone = bakedModel.getBone("armorRightLeg").orElse(null);
        leftLegBone = bakedModel.getBone("armorLeftLeg").orElse(null);
        rightBootBone = bakedModel.getBone("armorRightBoot").orElse(null);
        leftBootBone = bakedModel.getBone("armorLeftBoot").orElse(null);
    }

    /** Shows only the bones of the slot being worn. */
    protected void applyBoneVisibilityBySlot(class_1304 currentSlot) {
        setAllBonesVisible(false);
        if (currentSlot == class_1304.field_6169) setBonesVisible(true, headBone);
        if (currentSlot == class_1304.field_6174) setBonesVisible(true, bodyBone, rightArmBone, leftArmBone);
        if (currentSlot == class_1304.field_6172) setBonesVisible(true, rightLegBone, leftLegBone);
        if (currentSlot == class_1304.field_6166) setBonesVisible(true, rightBootBone, leftBootBone);
    }

    protected void setAllBonesVisible(boolean visible) {
        setBonesVisible(visible, headBone, bodyBone, rightArmBone, leftArmBone, rightLegBone, leftLegBone, rightBootBone, leftBootBone);
    }

    protected void setBonesVisible(boolean visible, GeoBone... bones) {
        for (GeoBone bone : bones) {
            if (bone != null) bone.setHidden(!visible);
        }
    }

    public record RenderData(class_1799 itemStack, class_1304 slot) {
    }
}

/*
 * Draws GeckoLib armor for items that expose a content slot, using the same ValreriaGeoModel as
 * held items. addRenderData places the stack's item into the render state, and the model turns
 * that item into a slot to find the model and texture.
 */
package com.valreria.customitems.gecko;

import net.minecraft.class_10034;
import net.minecraft.class_1304;
import net.minecraft.class_1792;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;

public class ValreriaGeoArmorRenderer<T extends class_1792 & GeoItem & ValreriaGeoItem, R extends class_10034 & GeoRenderState>
		extends GeoArmorRenderer<T, R> {
	public ValreriaGeoArmorRenderer() {
		super(new ValreriaGeoModel<>());
	}

	@Override
	public void addRenderData(T animatable, GeoArmorRenderer.RenderData relatedObject, R renderState) {
		// Stores the stack's item so ValreriaGeoModel can derive the slot from the render state.
		renderState.addGeckolibData(DataTickets.ITEM, relatedObject.itemStack().method_7909());
	}

	@Override
	protected void applyBoneVisibilityBySlot(class_1304 currentSlot) {
		// currentSlot is ignored: every bone is hidden, and then all eight armor bones are shown,
		// so each worn piece draws the full set.
		setAllBonesVisible(false);
		setBonesVisible(true, headBone, bodyBone, rightArmBone, leftArmBone, rightLegBone, leftLegBone, rightBootBone, leftBootBone);
	}
}

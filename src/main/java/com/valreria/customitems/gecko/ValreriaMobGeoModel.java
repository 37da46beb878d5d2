/*
 * Resolves the model, texture and animation ids for GeckoLib mobs from their mob definitions. It
 * reuses the suffix stripping and baked-resource fallback checks from ValreriaGeoModel. The slot
 * for the model and texture comes from SLOT_TICKET, which MobRenderer.addRenderData writes, and
 * the slot for the animation comes from the entity.
 */
package com.valreria.customitems.gecko;

import com.valreria.customitems.CustomContentManager;
import com.valreria.customitems.CustomMobDefinition;
import com.valreria.customitems.GeoRenderDefinition;
import com.valreria.customitems.ValreriaConstants;

import java.util.Optional;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;

/** JSON-driven GeckoLib model lookup for dynamic mobs. */
public class ValreriaMobGeoModel extends GeoModel<ValreriaGeckoMobs.GeckoMobEntity> {
	/**
	 * Same fallbacks as ValreriaGeoModel, but mob definitions are not filtered by renderer type.
	 */
	private static final class_2960 FALLBACK_MODEL = ValreriaConstants.id("fallback");
	private static final class_2960 FALLBACK_TEXTURE = ValreriaConstants.id("textures/item/valreria_ingot.png");
	private static final class_2960 EMPTY_ANIMATION = ValreriaConstants.id("empty");

	@Override
	public class_2960 getModelResource(GeoRenderState renderState) {
		// Whatever the ticket holds is passed on as is, and definition() turns a null slot into
		// "".
		String slot = renderState.getGeckolibData(ValreriaGeckoMobs.SLOT_TICKET);
		class_2960 requested = definition(slot)
				.map(GeoRenderDefinition::model)
				.filter(value -> !value.isBlank())
				.map(value -> ValreriaConstants.id(ValreriaGeoModel.removeExtension(value, ".geo.json")))
				.orElse(FALLBACK_MODEL);
		return ValreriaGeoModel.modelOrFallback(requested, FALLBACK_MODEL, slot);
	}

	@Override
	public class_2960 getTextureResource(GeoRenderState renderState) {
		String slot = renderState.getGeckolibData(ValreriaGeckoMobs.SLOT_TICKET);
		// Mob textures are placed under "textures/" rather than "textures/item/", so "entity/wolf"
		// becomes "textures/entity/wolf.png". The fallback is still the item texture.
		return definition(slot)
				.map(GeoRenderDefinition::texture)
				.filter(value -> !value.isBlank())
				.map(value -> ValreriaConstants.id("textures/" + ValreriaGeoModel.removeExtension(value, ".png") + ".png"))
				.orElse(FALLBACK_TEXTURE);
	}

	@Override
	public class_2960 getAnimationResource(ValreriaGeckoMobs.GeckoMobEntity animatable) {
		// The animation takes its slot from the entity rather than from the render state.
		String slot = animatable.valreriaSlot();
		class_2960 requested = definition(slot)
				.map(GeoRenderDefinition::animation)
				.filter(value -> !value.isBlank())
				.map(value -> ValreriaConstants.id(ValreriaGeoModel.removeExtension(value, ".animation.json")))
				.orElse(EMPTY_ANIMATION);
		return ValreriaGeoModel.animationOrFallback(requested, EMPTY_ANIMATION, slot);
	}

	private static Optional<GeoRenderDefinition> definition(String slot) {
		// Unlike items, mob definitions are not filtered by renderer type, so any mob definition
		// that has a slot supplies its geo.
		return CustomContentManager.mobDefinitionForSlot(slot == null ? "" : slot)
				.map(CustomMobDefinition::geo);
	}
}

/*
 * Resolves the model, texture and animation ids for GeckoLib items from the definition stored for
 * their slot. The model and texture take the slot from the registry path of the item in the render
 * state. The animation takes it from the animatable itself. Model and animation ids are checked
 * against GeckoLib's baked resources, and a missing one is replaced by a fallback, with one
 * warning per resource.
 */
package com.valreria.customitems.gecko;

import com.valreria.customitems.CustomContentManager;
import com.valreria.customitems.CustomItemDefinition;
import com.valreria.customitems.GeoRenderDefinition;
import com.valreria.customitems.ValreriaConstants;
import com.valreria.customitems.ValreriaItemMod;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.GeckoLibResources;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;

public class ValreriaGeoModel<T extends class_1792 & GeoAnimatable & ValreriaGeoItem> extends GeoModel<T> {
	private static final class_2960 FALLBACK_MODEL = ValreriaConstants.id("fallback");
	private static final class_2960 FALLBACK_TEXTURE = ValreriaConstants.id("textures/item/valreria_ingot.png");
	private static final class_2960 EMPTY_ANIMATION = ValreriaConstants.id("empty");
	/**
	 * This set is static, so it is shared by every model instance. add() on a concurrent key set
	 * is atomic, which lets each key warn only once.
	 */
	private static final Set<String> WARNED_MISSING_RESOURCES = ConcurrentHashMap.newKeySet();

	@Override
	public class_2960 getModelResource(GeoRenderState renderState) {
		String slot = slotFromRenderState(renderState);
		// For example, a model value "armor/helm.geo.json" becomes id("armor/helm"). A blank value
		// or a missing definition gives FALLBACK_MODEL.
		class_2960 requested = definition(slot)
				.map(GeoRenderDefinition::model)
				.filter(value -> !value.isBlank())
				.map(value -> ValreriaConstants.id(removeExtension(value, ".geo.json")))
				.orElse(FALLBACK_MODEL);
		return modelOrFallback(requested, FALLBACK_MODEL, slot);
	}

	@Override
	public class_2960 getTextureResource(GeoRenderState renderState) {
		String slot = slotFromRenderState(renderState);
		// Textures are not checked against loaded resources. Both "helm" and "helm.png" become
		// id("textures/item/helm.png").
		return definition(slot)
				.map(GeoRenderDefinition::texture)
				.filter(value -> !value.isBlank())
				.map(value -> ValreriaConstants.id("textures/item/" + removeExtension(value, ".png") + ".png"))
				.orElse(FALLBACK_TEXTURE);
	}

	@Override
	public class_2960 getAnimationResource(T animatable) {
		String slot = animatable.valreriaSlot();
		class_2960 requested = definition(slot)
				.map(GeoRenderDefinition::animation)
				.filter(value -> !value.isBlank())
				.map(value -> ValreriaConstants.id(removeExtension(value, ".animation.json")))
				.orElse(EMPTY_ANIMATION);
		// The animation comes from the item's own slot, so it does not depend on the render state
		// carrying ITEM data.
		return animationOrFallback(requested, EMPTY_ANIMATION, slot);
	}

	private static Optional<GeoRenderDefinition> definition(String slot) {
		return CustomContentManager.definitionForSlot(slot)
				.filter(CustomItemDefinition::usesGeckoRenderer)
				.map(CustomItemDefinition::geo);
	}

	private static String slotFromRenderState(GeoRenderState renderState) {
		// Without ITEM data the slot is "", and that empty slot is what goes on to the definition
		// lookup.
		class_1792 item = renderState.getOrDefaultGeckolibData(DataTickets.ITEM, null);
		return item == null ? "" : class_7923.field_41178.method_10221(item).method_12832();
	}

	static class_2960 modelOrFallback(class_2960 requested, class_2960 fallback, String slot) {
		// The fallback is returned without checking whether it is baked, so this never recurses or
		// warns for the fallback itself.
		if (requested.equals(fallback) || GeckoLibResources.getBakedModels().containsKey(requested)) {
			return requested;
		}
		warnOnce("GeckoLib model", requested, slot);
		return fallback;
	}

	static class_2960 animationOrFallback(class_2960 requested, class_2960 fallback, String slot) {
		if (requested.equals(fallback) || GeckoLibResources.getBakedAnimations().containsKey(requested)) {
			return requested;
		}
		warnOnce("GeckoLib animation", requested, slot);
		return fallback;
	}

	private static void warnOnce(String label, class_2960 requested, String slot) {
		String key = label + "|" + requested;
		// add() returns false for a key it already holds, so a missing id is logged once even when
		// several slots request it.
		if (WARNED_MISSING_RESOURCES.add(key)) {
			ValreriaItemMod.LOGGER.warn("{} {} for {} is not loaded; using bundled fallback", label, requested, slot);
		}
	}

	static String removeExtension(String value, String extension) {
		// Backslashes are turned into slashes before the case-sensitive suffix test. For example,
		// "mobs\\wolf.geo.json" with ".geo.json" gives "mobs/wolf", and a value without the suffix
		// is returned normalized but otherwise unchanged.
		String normalized = value.replace('\\', '/');
		return normalized.endsWith(extension)
				? normalized.substring(0, normalized.length() - extension.length())
				: normalized;
	}
}

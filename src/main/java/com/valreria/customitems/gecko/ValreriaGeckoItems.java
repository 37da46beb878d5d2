/*
 * Builds the item class used for content slots drawn with GeckoLib, and hands that library its
 * animation controller and its renderers. create passes the slot and an armor flag, taken from the
 * content kind, to GeckoItem. The idle controller looks up the slot's definition every time it is
 * evaluated, and the renderer provider builds each renderer only when it is first requested.
 */
package com.valreria.customitems.gecko;

import com.valreria.customitems.ContentKind;
import com.valreria.customitems.CustomContentManager;
import com.valreria.customitems.CustomItemDefinition;
import com.valreria.customitems.DynamicCustomItem;
import com.valreria.customitems.GeoRenderDefinition;

import java.util.function.Consumer;

import net.minecraft.class_10034;
import net.minecraft.class_10186;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_572;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.manager.AnimatableManager;
import software.bernie.geckolib.animatable.processing.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/** GeckoLib dynamic item and armor factory. */
public final class ValreriaGeckoItems {
	private ValreriaGeckoItems() {
	}

	/**
	 * Only kind.isArmor() reaches the item, so any other difference between kinds has no effect
	 * here.
	 */
	public static class_1792 create(ContentKind kind, String slot, class_1792.class_1793 settings) {
		return new GeckoItem(slot, kind.isArmor(), settings);
	}

	public static class GeckoItem extends DynamicCustomItem implements GeoItem, ValreriaGeoItem {
		private final String slot;
		private final boolean armor;
		/**
		 * The cache is built in a field initializer with this, so it exists before the constructor
		 * body runs and lasts as long as the item.
		 */
		private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

		public GeckoItem(String slot, boolean armor, class_1792.class_1793 settings) {
			super(slot, settings);
			this.slot = slot;
			this.armor = armor;
		}

		@Override
		public String valreriaSlot() {
			return this.slot;
		}

		@Override
		public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
			// The lookup yields "" when the slot has no definition, uses another renderer or names
			// no idle clip. A blank result stops the controller, and any other name loops with a
			// zero-tick transition.
			controllers.add(new AnimationController<>("idle", 0, test -> {
				String idle = CustomContentManager.definitionForSlot(this.slot)
						.filter(CustomItemDefinition::usesGeckoRenderer)
						.map(CustomItemDefinition::geo)
						.map(GeoRenderDefinition::idleAnimation)
						.orElse("");
				if (idle.isBlank()) {
					return PlayState.STOP;
				}
				return test.setAndContinue(RawAnimation.begin().thenLoop(idle));
			}));
		}

		@Override
		public AnimatableInstanceCache getAnimatableInstanceCache() {
			return this.cache;
		}

		@Override
		public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
			// Each provider keeps its own two renderers, so every later request to the same
			// provider gets the same instance back.
			consumer.accept(new GeoRenderProvider() {
				private GeoItemRenderer<GeckoItem> itemRenderer;
				private ValreriaGeoArmorRenderer<GeckoItem, ?> armorRenderer;

				@Override
				public GeoItemRenderer<?> getGeoItemRenderer() {
					if (this.itemRenderer == null) {
						this.itemRenderer = new GeoItemRenderer<>(new ValreriaGeoModel<>());
					}
					return this.itemRenderer;
				}

				@Override
				public <S extends class_10034> GeoArmorRenderer<?, ?> getGeoArmorRenderer(@Nullable S renderState,
						class_1799 itemStack, class_1304 equipmentSlot, class_10186.class_10190 type,
						@Nullable class_572<S> original) {
					// Items created without the armor flag get null, so they never build the armor
					// renderer.
					if (!GeckoItem.this.armor) {
						return null;
					}
					if (this.armorRenderer == null) {
						this.armorRenderer = new ValreriaGeoArmorRenderer<>();
					}
					return this.armorRenderer;
				}
			});
		}
	}
}

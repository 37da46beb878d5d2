/*
 * Gives dynamic mobs GeckoLib animation and rendering, with the mob's content slot as the link to
 * its JSON definition. factory() is the entity constructor used for the mob types,
 * registerRenderers attaches a MobRenderer to each of them, and that renderer writes the slot into
 * the render state through SLOT_TICKET. ValreriaMobGeoModel reads the ticket back to find the
 * model and texture, while the two controllers read the definition straight from the entity.
 */
package com.valreria.customitems.gecko;

import com.valreria.customitems.CustomContentManager;
import com.valreria.customitems.CustomMobDefinition;
import com.valreria.customitems.DynamicMobEntity;
import com.valreria.customitems.GeoRenderDefinition;
import com.valreria.customitems.ValreriaMobs;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_10042;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_5617;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.manager.AnimatableManager;
import software.bernie.geckolib.animatable.processing.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.util.GeckoLibUtil;

/** GeckoLib dynamic mob factory and renderer adapter. */
public final class ValreriaGeckoMobs {
	/**
	 * This single ticket instance is both where MobRenderer writes the slot and where
	 * ValreriaMobGeoModel reads it.
	 */
	public static final DataTicket<String> SLOT_TICKET = DataTicket.create("valreria_mob_slot", String.class);

	private ValreriaGeckoMobs() {
	}

	/**
	 * Whatever type this factory is registered for, it creates a GeckoMobEntity.
	 */
	public static class_1299.class_4049<DynamicMobEntity> factory() {
		return GeckoMobEntity::new;
	}

	public static void registerRenderers() {
		// The double cast through the raw class_1299 is unchecked, so rendering depends on each
		// returned type creating GeckoMobEntity instances, as factory() does.
		ValreriaMobs.allEntityTypes().forEach(type -> {
			@SuppressWarnings("unchecked")
			class_1299<GeckoMobEntity> geckoType = (class_1299<GeckoMobEntity>) (class_1299) type;
			EntityRendererRegistry.register(geckoType, context -> new MobRenderer<>(context));
		});
	}

	public static class MobRenderer<R extends class_10042 & GeoRenderState>
			extends GeoEntityRenderer<GeckoMobEntity, R> {
		/**
		 * Each renderer makes its own ValreriaMobGeoModel, which takes the slot from the render
		 * state rather than from the entity.
		 */
		public MobRenderer(class_5617.class_5618 context) {
			super(context, new ValreriaMobGeoModel());
		}

		@Override
		public void addRenderData(GeckoMobEntity animatable, Void relatedObject, R renderState) {
			// ValreriaMobGeoModel reads this ticket for model and texture, so the key must match
			// there.
			renderState.addGeckolibData(SLOT_TICKET, animatable.valreriaSlot());
		}
	}

	public static class GeckoMobEntity extends DynamicMobEntity implements GeoEntity {
		private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

		public GeckoMobEntity(class_1299<? extends DynamicMobEntity> type, class_1937 world) {
			super(type, world);
		}

		/**
		 * Returns null when no mob definition exists for the slot, and both controllers treat null
		 * as STOP. The definition is looked up again on every call.
		 */
		private GeoRenderDefinition geo() {
			return CustomContentManager.mobDefinitionForSlot(valreriaSlot())
					.map(CustomMobDefinition::geo)
					.orElse(null);
		}

		@Override
		public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
			// Five-tick transition between states. Attack takes priority over walk, and walk over
			// idle. It stops whenever the death time is above zero so that the death controller alone
			// drives the animation then.
			controllers.add(new AnimationController<>("movement", 5, test -> {
				GeckoMobEntity entity = (GeckoMobEntity) test.animatable();
				GeoRenderDefinition geo = entity.geo();
				if (geo == null || entity.field_6213 > 0) {
					return PlayState.STOP;
				}
				// thenPlay runs the attack clip once instead of looping it. If field_6252 is set
				// but no attack clip is named, the walk or idle branches are tried next.
				if (entity.field_6252 && !geo.attackAnimation().isBlank()) {
					return test.setAndContinue(RawAnimation.begin().thenPlay(geo.attackAnimation()));
				}
				if (test.isMoving() && !geo.walkAnimation().isBlank()) {
					return test.setAndContinue(RawAnimation.begin().thenLoop(geo.walkAnimation()));
				}
				// Idle is reached only when neither attack nor walk applies. A definition that
				// names none of the three clips stops the controller.
				if (!geo.idleAnimation().isBlank()) {
					return test.setAndContinue(RawAnimation.begin().thenLoop(geo.idleAnimation()));
				}
				return PlayState.STOP;
			}));
			// Complements the movement controller: active only while the death time is positive and a
			// death animation is named. Zero transition so it starts at once.
			controllers.add(new AnimationController<>("death", 0, test -> {
				GeckoMobEntity entity = (GeckoMobEntity) test.animatable();
				GeoRenderDefinition geo = entity.geo();
				if (geo == null || entity.field_6213 <= 0 || geo.deathAnimation().isBlank()) {
					return PlayState.STOP;
				}
				// The death clip is only ever started while the movement controller is returning
				// STOP for the same condition, so the two never play together.
				return test.setAndContinue(RawAnimation.begin().thenPlay(geo.deathAnimation()));
			}));
		}

		@Override
		public AnimatableInstanceCache getAnimatableInstanceCache() {
			return this.cache;
		}
	}
}

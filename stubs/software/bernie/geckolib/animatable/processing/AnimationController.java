// Stand-in for GeckoLib's AnimationController: holds its state handler and the animation it set.
package software.bernie.geckolib.animatable.processing;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.renderer.base.GeoRenderState;

public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentAnimation;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.stateHandler = stateHandler;
    }

    public String getName() { return name; }
    public int getTransitionTicks() { return transitionTicks; }
    @Nullable
    public RawAnimation getCurrentRawAnimation() { return currentAnimation; }

    /**
     * Stores the animation as given, while GeckoLib's controller stops on null or stageless input
     * and queues the stages to play.
     */
    public void setAnimation(RawAnimation animation) {
        this.currentAnimation = animation;
    }

    /** Asks the state handler; STOP clears the animation. */
    public PlayState process(T animatable, GeoRenderState renderState) {
        PlayState state = stateHandler.handle(new AnimationTest<>(animatable, renderState, this));
        if (state == PlayState.STOP) currentAnimation = null;
        return state;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationTest<A> test);
    }
}

// Stand-in for GeckoLib 4's software.bernie.geckolib.animation.AnimationState (not GeckoLib): what a controller's
// handler is given each frame; setAndContinue asks that controller to play an animation.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float partialTick;
    private AnimationController<T> controller;

    public AnimationState(T animatable, float partialTick) {
        this.animatable = animatable;
        this.partialTick = partialTick;
    }

    public T getAnimatable() { return animatable; }
    public float getPartialTick() { return partialTick; }

    void withController(AnimationController<T> controller) { this.controller = controller; }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}

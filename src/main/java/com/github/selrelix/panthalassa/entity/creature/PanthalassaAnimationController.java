package com.github.selrelix.panthalassa.entity.creature;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;

/**
 * An {@link AnimationController} that integrates the tick delta between calls, scaled by the
 * animation speed modifier, instead of using the absolute tick. Non-positive steps and steps of
 * {@link #MAX_STEP} or more are dropped, so a large jump in the clock does not skip the clip
 * ahead.
 */
public class PanthalassaAnimationController<T extends GeoAnimatable> extends AnimationController<T> {

    /** Steps between calls of this size or more are dropped as jumps. */
    private static final double MAX_STEP = 20.0;

    /** Tick seen on the previous call, or {@code NaN} before the first. */
    private double lastTick = Double.NaN;

    /** The animation time played so far. */
    private double accumulated;

    public PanthalassaAnimationController(T animatable, String name, int transitionTickTime,
                                    AnimationStateHandler<T> animationHandler) {
        super(animatable, name, transitionTickTime, animationHandler);
    }

    @Override
    protected double adjustTick(double tick) {
        // A reset zeroes the clip time and rebases lastTick, so the next step is measured from
        // this tick.
        if (this.shouldResetTick) {
            // Restart the clip from zero.
            if (this.getAnimationState() != AnimationController.State.STOPPED) {
                this.tickOffset = tick;
            }
            this.shouldResetTick = false;
            this.accumulated = 0;
            this.lastTick = tick;
            return 0;
        }

        // The first call yields a step of 0, so playback begins without a jump.
        double step = Double.isNaN(this.lastTick) ? 0 : tick - this.lastTick;
        // Recorded before the window check, so a rejected jump still becomes the base for the next
        // step.
        this.lastTick = tick;

        // Only steps inside the window advance the clip; larger jumps are ignored.
        if (step > 0 && step < MAX_STEP) {
            this.accumulated += step * this.animationSpeedModifier.apply(this.animatable);
        }
        return this.accumulated;
    }
}

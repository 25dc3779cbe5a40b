// Stand-in for GeckoLib 4's software.bernie.geckolib.animation.AnimationController (not GeckoLib): each frame it
// takes a triggered animation, or else asks its handler what to play, gets its clip time through adjustTick and
// writes the clip's keyframes (linear) into the model's bones.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class AnimationController<T extends GeoAnimatable> {
    public enum State { RUNNING, STOPPED }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    protected final T animatable;
    protected Function<T, Double> animationSpeedModifier = animatable -> 1.0;
    protected boolean shouldResetTick;
    protected double tickOffset;
    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation triggeredAnimation;
    private RawAnimation requested;
    private RawAnimation current;
    private State state = State.STOPPED;

    /**
     * transitionTickTime is ignored, so a new animation starts at once; GeckoLib blends from the
     * previous pose over that many ticks.
     */
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.stateHandler = animationHandler;
    }

    public String getName() { return name; }
    public State getAnimationState() { return state; }

    public AnimationController<T> setAnimationSpeed(double speed) { return setAnimationSpeedHandler(animatable -> speed); }

    public AnimationController<T> setAnimationSpeedHandler(Function<T, Double> speedHandler) {
        this.animationSpeedModifier = speedHandler;
        return this;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        triggeredAnimation = animation;
        current = null; // a trigger restarts even the same clip
        return true;
    }

    void setAnimation(RawAnimation animation) { requested = animation; }

    /** Clip time in ticks for this frame's tick: time since the clip started, times the speed. */
    protected double adjustTick(double tick) {
        if (shouldResetTick) {
            tickOffset = tick;
            shouldResetTick = false;
        }
        return animationSpeedModifier.apply(animatable) * Math.max(tick - tickOffset, 0);
    }

    /** One frame: choose the animation, advance it and apply its keyframes to the model's bones. */
    public void process(GeoModel<T> model, AnimationState<T> animationState, double tick) {
        RawAnimation wanted = triggeredAnimation;
        if (wanted == null) {
            requested = null;
            animationState.withController(this);
            wanted = stateHandler.handle(animationState) == PlayState.CONTINUE ? requested : null;
        }
        if (wanted == null) {
            stop();
        } else if (!wanted.equals(current)) {
            current = wanted;
            state = State.RUNNING;
            shouldResetTick = true;
        }
        double clipTick = adjustTick(tick);
        if (current != null && !apply(model, current, clipTick)) {
            stop();
        }
    }

    private void stop() {
        if (state != State.STOPPED) shouldResetTick = true;
        state = State.STOPPED;
        current = null;
        triggeredAnimation = null;
    }

    /** Applies the stage playing at clipTick; false once every stage has played out. */
    private boolean apply(GeoModel<T> model, RawAnimation raw, double clipTick) {
        for (RawAnimation.Stage stage : raw.getStages()) {
            Animation animation = model.getAnimation(animatable, stage.animationName());
            if (animation == null) {
                throw new IllegalStateException("Unable to find animation " + stage.animationName() + " for " + animatable);
            }
            Animation.LoopType loop = stage.loopType() == Animation.LoopType.DEFAULT ? animation.loopType() : stage.loopType();
            if (loop == Animation.LoopType.LOOP) {
                applyKeyframes(model, animation, animation.length() > 0 ? clipTick % animation.length() : 0);
                return true;
            }
            if (clipTick < animation.length()) {
                applyKeyframes(model, animation, clipTick);
                return true;
            }
            clipTick -= animation.length();
        }
        return false;
    }

    private static void applyKeyframes(GeoModel<?> model, Animation animation, double tick) {
        for (BoneAnimation boneAnimation : animation.boneAnimations()) {
            GeoBone bone = model.getBone(boneAnimation.boneName()).orElse(null);
            if (bone == null) continue;
            if (!boneAnimation.rotation().isEmpty()) {
                float[] r = boneAnimation.rotation().valueAt(tick);
                bone.setRotX(bone.getInitialSnapshot().getRotX() + (float) Math.toRadians(r[0]));
                bone.setRotY(bone.getInitialSnapshot().getRotY() + (float) Math.toRadians(r[1]));
                bone.setRotZ(bone.getInitialSnapshot().getRotZ() + (float) Math.toRadians(r[2]));
            }
            if (!boneAnimation.position().isEmpty()) {
                float[] p = boneAnimation.position().valueAt(tick);
                bone.setPosX(p[0]);
                bone.setPosY(p[1]);
                bone.setPosZ(p[2]);
            }
        }
    }
}

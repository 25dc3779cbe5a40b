// Stand-in for GeckoLib 4's software.bernie.geckolib.animation.Animation (not GeckoLib): one animation of an
// animation file, its length in ticks, its own loop flag and its per-bone keyframes.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animation.keyframe.BoneAnimation;

public record Animation(String name, double length, LoopType loopType, BoneAnimation[] boneAnimations) {
    /** DEFAULT takes the animation file's own loop flag. */
    public enum LoopType { DEFAULT, PLAY_ONCE, LOOP }
}

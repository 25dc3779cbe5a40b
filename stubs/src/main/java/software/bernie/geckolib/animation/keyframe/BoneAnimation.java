// Stand-in for GeckoLib 4's software.bernie.geckolib.animation.keyframe.BoneAnimation (not GeckoLib): a bone's
// rotation (degrees) and position keyframes in one animation; either may be empty.
package software.bernie.geckolib.animation.keyframe;

/**
 * GeckoLib's BoneAnimation also carries scale keyframes and per-keyframe easing; this stub has
 * neither and always interpolates linearly.
 */
public record BoneAnimation(String boneName, Keyframes rotation, Keyframes position) {
    /** Keyframe times in ticks, ascending, with an x/y/z value each; values between are linear. */
    public record Keyframes(double[] times, float[][] values) {
        public boolean isEmpty() { return times.length == 0; }

        public float[] valueAt(double tick) {
            if (tick <= times[0]) return values[0];
            for (int i = 1; i < times.length; i++) {
                if (tick <= times[i]) {
                    float t = (float) ((tick - times[i - 1]) / (times[i] - times[i - 1]));
                    float[] a = values[i - 1], b = values[i];
                    return new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t};
                }
            }
            return values[values.length - 1];
        }
    }
}

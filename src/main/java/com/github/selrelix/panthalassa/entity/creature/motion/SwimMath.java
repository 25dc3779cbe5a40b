package com.github.selrelix.panthalassa.entity.creature.motion;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Small, pure helper functions for swimming motion. No entity state in here.
 */
public final class SwimMath {

    private SwimMath() {}

    /** The creature's world rotation. */
    public static Quaternionf rootRotation(float yawDeg, float pitchDeg, float rollDeg) {
        // Yaw 0 maps to a half turn about Y, so forward(0, 0) is +Z. Pitch is negated, so positive
        // pitch points downward.
        return new Quaternionf()
                .rotationY((180 - yawDeg) * Mth.DEG_TO_RAD)
                .rotateX(-pitchDeg * Mth.DEG_TO_RAD)
                .rotateZ(-rollDeg * Mth.DEG_TO_RAD);
    }

    /** Unit vector the creature heads towards in this rotation. */
    public static Vec3 forward(float yawDeg, float pitchDeg) {
        Vector3f f = rootRotation(yawDeg, pitchDeg, 0).transform(new Vector3f(0, 0, -1));
        return new Vec3(f.x, f.y, f.z);
    }

    public static float yawOf(Vec3 direction) {
        // Inverse of forward's yaw: (0, 0, 1) gives 0 and (-1, 0, 0) gives 90. The result is not
        // wrapped and lies in -270..90.
        return (float)(Mth.atan2(direction.z, direction.x) * Mth.RAD_TO_DEG) - 90F;
    }

    public static float pitchOf(Vec3 direction) {
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        // Positive result means heading downward, matching forward. The horizontal floor makes a
        // zero vector give 0 and a vertical one give about ±90.
        return (float)-(Mth.atan2(direction.y, Math.max(horizontal, 1.0E-4)) * Mth.RAD_TO_DEG);
    }

    /** Horizontal component only, normalised; zero if there is none. */
    public static Vec3 flat(Vec3 direction) {
        Vec3 flat = new Vec3(direction.x, 0, direction.z);
        return flat.lengthSqr() < 1.0E-8 ? Vec3.ZERO : flat.normalize();
    }

    /**
     * Swings {@code current} towards {@code desired} along a great circle.
     *
     * @param maxDegrees the most it may turn this call.
     */
    public static Vec3 turnTowards(Vec3 current, Vec3 desired, float maxDegrees) {
        if (desired.lengthSqr() < 1.0E-8) return current;
        Vec3 from = current.lengthSqr() < 1.0E-8 ? desired.normalize() : current.normalize();
        Vec3 to = desired.normalize();

        double angle = Math.acos(Mth.clamp(from.dot(to), -1, 1));
        double max = Math.toRadians(maxDegrees);
        // Within the budget, or already aligned, it snaps straight to desired.
        if (angle <= max || angle < 1.0E-6) return to;

        // Slerp divides by sin(angle), which goes to zero near 180 degrees, where the great circle
        // is not defined.
        if (Math.PI - angle < 0.001) {
            return from.yRot((float)max); // dead opposite: turn about the vertical axis
        }
        // Fraction of the arc covered this call: 90 degrees apart with max 30 gives t = 1/3.
        double t = max / angle;
        double sin = Math.sin(angle);
        return from.scale(Math.sin((1 - t) * angle) / sin).add(to.scale(Math.sin(t * angle) / sin)).normalize();
    }

    /**
     * Steps by at most maxStep and never overshoots target.
     */
    public static float approach(float current, float target, float maxStep) {
        if (current < target) return Math.min(current + maxStep, target);
        if (current > target) return Math.max(current - maxStep, target);
        return current;
    }

    /**
     * The fastest rate, capped at {@code maxRate}, from which decelerating by {@code acceleration} per tick still comes
     * to rest on the target. Signed like {@code error}.
     */
    public static float brakingRate(float error, float maxRate, float acceleration) {
        float abs = Math.abs(error);
        // 0 for errors under 0.001 or for non-positive acceleration.
        if (abs < 1.0E-3F || acceleration <= 0) return 0;
        double a = acceleration;
        // positive root of rate^2 + a * rate == 2 * a * |error|
        float rate = (float)((Math.sqrt(a * a + 8 * a * abs) - a) * 0.5);
        return Math.copySign(Math.min(maxRate, rate), error);
    }

    /** Squashes {@code value} into ±{@code limit} without ever reaching it. */
    public static float softLimit(float value, float limit) {
        if (limit <= 0) return 0;
        // For example, limit 10 and value 10 give about 7.6. A non-positive limit gives 0.
        return limit * (float)Math.tanh(value / limit);
    }

}

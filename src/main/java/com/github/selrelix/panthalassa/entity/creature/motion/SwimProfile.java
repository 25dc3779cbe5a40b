package com.github.selrelix.panthalassa.entity.creature.motion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Tuning of a swimming creature: its bones, how far they may bend, how it banks, and how the body wave moves.
 * <p>
 * A creature with no bones registered has no spine at all.
 */
public class SwimProfile {

    public final String id;

    /** The axis the body wave runs along. */
    public enum WaveAxis {
        /** Side to side. */
        LATERAL,
        /** Up and down. */
        VERTICAL
    }

    /**
     * Fields other than name stay mutable, so a profile can be adjusted after bones are added.
     */
    public static class SpineBone {
        /** The model part's name. */
        public final String name;
        /** How much of the body wave this bone takes. */
        public float waveWeight;
        /** The most this bone may bend either way, in degrees. */
        public float maxYaw, maxPitch;

        public SpineBone(String name, float waveWeight, float maxYaw, float maxPitch) {
            this.name = name;
            this.waveWeight = waveWeight;
            this.maxYaw = maxYaw;
            this.maxPitch = maxPitch;
        }
    }

    public record FlipperBone(String name, boolean sweeps) {}

    /**
     * A fin waving as the creature swims.
     *
     * @param amplitude sweep in degrees.
     * @param phase     offset against the body wave.
     */
    public record Fin(String name, float amplitude, float phase, boolean sweeps) {}

    /**
     * Registration order is kept; spine() returns the bones in the order addBone was called.
     */
    private final List<SpineBone> spine = new ArrayList<>();
    private final List<LiftBone> liftBones = new ArrayList<>();

    public record LiftBone(String name, float pivotY, float pivotZ, float restPitch, float liftPitch) {
    }

    private final List<FlipperBone> flippers = new ArrayList<>();
    private final List<Fin> fins = new ArrayList<>();

    /** Head and tail tip and root pivot positions in model units, and the model's scale. */
    public final float headTipZ, tailTipZ, rootPivotY, rootPivotZ, modelScale;

    /**
     * Equals modelScale until widthScale overrides it.
     */
    public float modelWidthScale;

    /** Per-tick smoothing of heading and pitch. */
    public float headingSmoothing = 0.5F;
    public float pitchSmoothing = 0.35F;

    /** How far above or below level the body may visually pitch. */
    public float maxVisualPitch = 40.0F;

    public float bankPerTurnRate = 12.0F;
    public float maxBank = 45.0F;
    public float bankSmoothing = 0.15F;

    public float headMinTurnRadius = 4.5F;
    public float followStrength = 1.0F;
    public float verticalFlex = 1.0F;
    public float maxCurl = 140.0F;
    public float deathRollCurl = 0.35F;
    public float neckSwayYaw = 3.0F;
    public float neckSwayPitch = 1.5F;
    public float neckSwayPeriod = 90.0F;
    public String gripBone;

    /** Optional positions in model units; NaN falls back to the defaults of the matching getters. */
    public float headTipY = Float.NaN;
    public float jawZ = Float.NaN;
    public float jawY = Float.NaN;
    public float breachHoldZ = Float.NaN;
    public float breachHoldY = Float.NaN;

    public float jointResponseTicks = 2.5F;
    public float maxJointSpeed = 6.0F;

    public WaveAxis waveAxis = WaveAxis.LATERAL;
    public float waveIdleAmplitude = 2.0F;
    public float waveAmplitudePerSpeed = 30.0F;
    public float waveMaxAmplitude = 14.0F;
    public float waveIdleFrequency = 0.012F;
    public float waveFrequencyPerSpeed = 0.18F;
    public float waveMaxFrequency = 0.09F;
    public float waveLength = 10.0F;
    public float waveAmplitudeSmoothing = 0.08F;
    public float speedSmoothing = 0.25F;

    public float animationIdleSpeed = 0.6F;
    public float animationSpeedPerSpeed = 6.0F;
    public float animationMaxSpeed = 3.0F;

    public float flipperFlapScale = 1.0F;
    public float flipperSweep = 0.6F;
    public float flipperTurnBoost = 0.5F;
    public float flipperTuck = 0.0F;
    public float flipperReferenceSpeed = 0.2F;
    public float finIdleShare = 0.4F;

    public SwimProfile(String id, float headTipZ, float tailTipZ, float rootPivotY, float rootPivotZ, float modelScale) {
        this.id = id;
        this.headTipZ = headTipZ;
        this.tailTipZ = tailTipZ;
        this.rootPivotY = rootPivotY;
        this.rootPivotZ = rootPivotZ;
        this.modelScale = modelScale;
        this.modelWidthScale = modelScale;
    }

    /**
     * Duplicate names are not checked; each call appends another bone.
     */
    public SwimProfile addBone(String name, float waveWeight, float maxYaw, float maxPitch) {
        spine.add(new SpineBone(name, waveWeight, maxYaw, maxPitch));
        return this;
    }

    /**
     * @param pivotY    the bone's pivot Y, in model units.
     * @param pivotZ    the bone's pivot Z, in model units.
     * @param liftPitch degrees added at full lift.
     */
    public SwimProfile addLiftBone(String name, float pivotY, float pivotZ, float restPitch, float liftPitch) {
        liftBones.add(new LiftBone(name, pivotY, pivotZ, restPitch, liftPitch));
        return this;
    }

    public boolean hasNeckLift() {
        return !liftBones.isEmpty();
    }
    /**
     * Returns the lift pitch of the first lift bone with that name, or 0 when none matches.
     */
    public float liftPitch(String name) {
        for (LiftBone bone : liftBones) {
            if (bone.name().equals(name)) {
                return bone.liftPitch();
            }
        }
        return 0;
    }

    /**
     * Rotates a model-space point about the X axis at the pivot of each lift bone behind it, last bone first.
     */
    public void bendNeck(Vector3f point, float lift) {
        // z keeps the original depth for the bone test, while py and pz carry each rotation into
        // the next. Reordering bones changes the result. With no lift bones the point is
        // unchanged.
        float z = point.z;
        float py = point.y;
        float pz = point.z;

        for (int idx = liftBones.size() - 1; idx >= 0; idx--) {
            LiftBone bone = liftBones.get(idx);
            // which bones apply is decided by the point's original Z
            if (z >= bone.pivotZ()) continue;
            // rest pitch undoes the rotation the model is authored with
            float pitch = (-bone.restPitch() + lift * bone.liftPitch()) * Mth.DEG_TO_RAD;
            float dy = py - bone.pivotY();
            float dz = pz - bone.pivotZ();
            float ca = Mth.cos(pitch);
            float sa = Mth.sin(pitch);
            // Rotation about the X axis through the bone's pivot.
            py = bone.pivotY() + dy * ca - dz * sa;
            pz = bone.pivotZ() + dy * sa + dz * ca;
        }
        point.y = py;
        point.z = pz;
    }

    public SwimProfile addFlipper(String name, boolean sweeps) {
        flippers.add(new FlipperBone(name, sweeps));
        return this;
    }
    /**
     * Read-only view; later additions still show through it.
     */
    public List<FlipperBone> flippers() {
        return Collections.unmodifiableList(flippers);
    }

    public SwimProfile addFin(String name, float amplitudeDegrees, float phase, boolean sweeps) {
        fins.add(new Fin(name, amplitudeDegrees, phase, sweeps));
        return this;
    }
    public List<Fin> fins() {
        return Collections.unmodifiableList(fins);
    }

    public SwimProfile widthScale(float widthScale) {
        modelWidthScale = widthScale;
        return this;
    }

    /**
     * Without overrides, the jaw sits 6 units behind the head tip and 1 unit below the root pivot.
     * Breach hold falls back to the jaw.
     */
    public float jawZ() { return Float.isNaN(jawZ) ? headTipZ + 6 : jawZ; }
    public float breachHoldZ() { return Float.isNaN(breachHoldZ) ? jawZ() : breachHoldZ; }
    public float breachHoldY() { return Float.isNaN(breachHoldY) ? jawY() : breachHoldY; }

    public float headTipY() { return Float.isNaN(headTipY) ? rootPivotY : headTipY; }
    public float jawY() { return Float.isNaN(jawY) ? rootPivotY - 1 : jawY; }

    /** Lets settings be assigned in a block without breaking the fluent builder. */
    public SwimProfile configure(Consumer<SwimProfile> settings) {
        settings.accept(this);
        return this;
    }

    public List<SpineBone> spine() {
        return Collections.unmodifiableList(spine);
    }

    /** Length of the body from head tip to tail tip, in blocks. */
    public double bodyLength(float entityScale) {
        // Positive only when tailTipZ exceeds headTipZ. For example, -40 to 40 at scale 1 gives 80
        // / 16 = 5 blocks.
        return (tailTipZ - headTipZ) / 16.0 * modelScale * entityScale;
    }

    /** Distance of a model Z behind the root pivot, in blocks. */
    public double distanceFromRoot(float modelZ, float entityScale) {
        return (modelZ - rootPivotZ) / 16.0 * modelScale * entityScale;
    }

    /** Animation speed for a movement speed, capped at {@link #animationMaxSpeed}. */
    public float animationSpeed(float blocksPerTick) {
        // With defaults, 0.2 blocks per tick gives 0.6 + 1.2 = 1.8; the cap of 3 is reached at
        // 0.4.
        return Math.min(animationIdleSpeed + animationSpeedPerSpeed * blocksPerTick, animationMaxSpeed);
    }

}

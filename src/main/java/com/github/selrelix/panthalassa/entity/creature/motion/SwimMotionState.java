package com.github.selrelix.panthalassa.entity.creature.motion;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The per entity, client side motion state of a swimming creature - not a renderer.
 * <p>
 * It smooths the creature's heading, pitch and roll, tracks body curvature, speed and the travelling body wave, and
 * keeps the trail the body follows.
 * <p>
 * All the tuning lives in the profile; this code is generic.
 */
public class SwimMotionState {

    /** Beyond this the creature has been teleported rather than swum somewhere, so the motion is reset outright. */
    private static final double TELEPORT_DISTANCE = 3.0;

    /** Turn rate is divided by speed to get curvature, and that must not blow up on frames where the creature barely moves. */
    private static final float MIN_CURVATURE_SPEED = 0.03F;

    /** Per-tick step of the land blend. */
    private static final float LAND_BLEND_RATE = 0.10F;

    /** Pitch limit while breaching. */
    private static final float BREACH_VISUAL_PITCH = 90.0F;

    /** Per-tick step by which the pitch limit eases back down once a breach ends. */
    private static final float PITCH_LIMIT_EASE = 2.0F;

    /** Ticks a breach keeps counting as swimming after it ends. */
    private static final int BREACH_GRACE_TICKS = 10;

    /** Roll change per tick above which a water-edge haul counts as spinning. */
    private static final float SPINNING = 12.0F;

    /** Ticks the head curl is held after a spin. */
    private static final int ROLL_CURL_HOLD = 15;

    /** Per-tick step of the head curl. */
    private static final float ROLL_CURL_RATE = 0.12F;

    private final SwimProfile profile;
    private final BodyTrail trail = new BodyTrail();

    private boolean initialised;

    // visual rotation, world space; the getters lerp between this tick and the last
    private float yaw, prevYaw;
    private float pitch, prevPitch;
    private float pitchLimit;          // eases back down after a breach
    private float roll, prevRoll;
    private float curveYaw, prevCurveYaw;
    private float curvePitch, prevCurvePitch;

    // smoothed root speed, blocks per tick
    private float speed;
    private float bodyScale = 1;

    // travelling body wave
    private double wavePhase, prevWavePhase;
    private float waveAmplitude, prevWaveAmplitude;
    private float waveFrequency;

    // root position
    private Vec3 root = Vec3.ZERO;
    private Vec3 prevRoot = Vec3.ZERO;

    /** 0 while swimming, ramping to 1 out of the water and back down on returning to it. */
    private float landBlend, prevLandBlend;

    /** Ramps to 1 while a spin during a water-edge haul is held, back to 0 afterwards. */
    private float rollCurl, prevRollCurl;

    /** Head shake read from the creature each tick. */
    private float headShake, prevHeadShake;

    /** Neck lift read from the creature each tick. */
    private float neckLift, prevNeckLift;

    /** Ticks left to hold the head curl. */
    private int curlHold;

    /** Ticks left during which a breach still counts as swimming. */
    private int breachGrace;

    private boolean swimming;

    public SwimMotionState(SwimProfile profile) {this.profile = profile;}

    /** Advances one client tick. */
    public void clientTick(PanthalassaCreature creature) {
        Vec3 pos = creature.position();
        float scale = creature.getScale();

        // The first tick only snaps state to the creature, so previous and current values match
        // and nothing jumps.
        if (!initialised) {
            hardReset(creature, pos, scale);
            return;
        }

        // roll the current state to previous
        prevYaw = yaw;
        prevPitch = pitch;
        prevRoll = roll;
        prevCurveYaw = curveYaw;
        prevCurvePitch = curvePitch;
        prevWavePhase = wavePhase;
        prevWaveAmplitude = waveAmplitude;
        prevRoot = root;
        prevLandBlend = landBlend;
        prevRollCurl = rollCurl;
        prevHeadShake = headShake;
        // Head shake and neck lift are copied as they are, not smoothed; only the getters
        // interpolate them.
        headShake = creature.getHeadShake();
        prevNeckLift = neckLift;
        neckLift = creature.getNeckLift();

        // a breach keeps counting as swimming for a few ticks after it ends
        breachGrace = creature.isBreaching() ? BREACH_GRACE_TICKS : Math.max(0, breachGrace - 1);
        boolean breaching = breachGrace > 0;
        swimming = creature.isInWater() || breaching;

        // the pitch limit rises at once and eases back down
        float wantedPitchLimit = breaching ? BREACH_VISUAL_PITCH : profile.maxVisualPitch;
        // Rising at once keeps a breach's steep pitch from being clipped. Easing back from 90 to
        // the default 40 takes 25 ticks.
        pitchLimit = wantedPitchLimit > pitchLimit
                ? wantedPitchLimit
                : SwimMath.approach(pitchLimit, wantedPitchLimit, PITCH_LIMIT_EASE);

        // At 0.10 per tick, a full change between water and land takes 10 ticks.
        landBlend = SwimMath.approach(landBlend, swimming ? 0 : 1, LAND_BLEND_RATE);

        // heading: ease towards the entity's yaw and pitch
        yaw += Mth.wrapDegrees(creature.getYRot() - yaw) * profile.headingSmoothing;
        // Out of water the pitch settles to level.
        float targetPitch = swimming ? Mth.clamp(creature.getXRot(), -pitchLimit, pitchLimit) : 0F;
        pitch += (targetPitch - pitch) * profile.pitchSmoothing;

        // yaw is kept unwrapped, so a turn across 180 does not read as a spike of angular velocity
        yawRate = yaw - prevYaw;
        float pitchRate = pitch - prevPitch;
        // Both ends shift by the same whole turns, so yaw - prevYaw and the interpolation are
        // unchanged. For example, 3700 becomes 100.
        if (Math.abs(yaw) > 3600) {
            // keep yaw bounded by shifting both ends by whole turns
            float shift = 360 * Math.round(yaw / 360F);
            yaw -= shift;
            prevYaw -= shift;
        }

        // Uses the smoothed yaw, so the root pivot swings with the visual heading.
        root = computeRoot(pos, yaw, scale);
        double moved = root.distanceTo(prevRoot);
        // A teleport snaps everything. Wave phase survives because initialised is already set.
        if (moved > TELEPORT_DISTANCE) {
            hardReset(creature, pos, scale);
            return;
        }
        // moved is measured over one tick, so speed is in blocks per tick.
        speed += (float)((moved - speed) * profile.speedSmoothing);
        // The floor keeps bodySpeed and maxCurve finite at scale 0.
        bodyScale = Math.max(scale, 0.01F);
        float bodySpeed = speed / bodyScale;

        // curvature: turn rate per distance covered, with a speed floor and a limit from the minimum turn radius
        float maxCurve = Mth.RAD_TO_DEG / (profile.headMinTurnRadius * bodyScale);
        // At the 0.03 floor, a yaw rate of 0.3 degrees per tick reads as 10 degrees per block.
        float curveSpeed = Math.max(speed, MIN_CURVATURE_SPEED);
        curveYaw = Mth.clamp(yawRate / curveSpeed, -maxCurve, maxCurve);
        curvePitch = Mth.clamp(pitchRate / curveSpeed, -maxCurve, maxCurve);

        // roll
        if (creature.isWaterEdgeHauling() || creature.isWallRunning()) {
            // follow the death roll angle, taking the short way round
            float spin = Mth.wrapDegrees(creature.getDeathRollAngle() - roll);
            roll += spin;

            // hold the head curl while a haul spins fast
            curlHold = creature.isWaterEdgeHauling() && Math.abs(spin) > SPINNING
                    ? ROLL_CURL_HOLD
                    : Math.max(0, curlHold - 1);
        } else {
            // otherwise bank into turns while swimming
            curlHold = 0;
            // prevRoll is moved along with roll, so interpolation does not sweep the long way
            // round.
            if (Math.abs(roll) > 180) {
                roll = Mth.wrapDegrees(roll);
                prevRoll = roll;
            }
            // No banking while breaching or out of water. A 2 degree per tick turn at the default
            // 12 aims for 24 degrees.
            float bankTarget = swimming && !breaching
                    ? Mth.clamp(yawRate * profile.bankPerTurnRate, -profile.maxBank, profile.maxBank)
                    : 0F;
            roll += (bankTarget - roll) * profile.bankSmoothing;
        }

        // At 0.12 per tick the curl takes about 9 ticks to reach full.
        rollCurl = SwimMath.approach(rollCurl, curlHold > 0 ? 1 : 0, ROLL_CURL_RATE);

        // waves: the frequency accumulates into the phase, so a change of speed does not jump the wave
        waveFrequency = Math.min(
                profile.waveIdleFrequency + profile.waveFrequencyPerSpeed * bodySpeed,
                profile.waveMaxFrequency);
        // the amplitude fades out when not swimming
        float ampTarget = swimming
                ? Math.min(profile.waveIdleAmplitude + profile.waveAmplitudePerSpeed * bodySpeed,
                profile.waveMaxAmplitude)
                : 0F;
        waveAmplitude += (ampTarget - waveAmplitude) * profile.waveAmplitudeSmoothing;
        wavePhase += waveFrequency;
        // Both ends shift together, so the interpolated step is unchanged and the double stays
        // small.
        if (wavePhase > 1000) {
            wavePhase -= 1000;
            prevWavePhase -= 1000;
        }

        // trail: moving backwards lays it straight again, otherwise the new root is pushed and the tail trimmed
        Vec3 backward = SwimMath.forward(yaw, pitch).scale(-1);
        // True when the root moved more than 0.01 blocks along the backward direction this tick.
        if (root.subtract(prevRoot).dot(backward) > 0.01) {
            // 3 blocks past the body length leave the tail room to sample beyond its tip.
            trail.reset(root, backward, profile.bodyLength(scale) + 3);
        } else {
            trail.push(root);
            trail.trim(profile.bodyLength(scale) + 3);
        }
    }

    /** Snaps all state to the creature's current pose. */
    private void hardReset(PanthalassaCreature creature, Vec3 pos, float scale) {
        yaw = prevYaw = creature.getYRot();
        pitch = prevPitch = Mth.clamp(creature.getXRot(), -profile.maxVisualPitch, profile.maxVisualPitch);
        pitchLimit = profile.maxVisualPitch;
        breachGrace = 0;
        swimming = creature.isInWater();
        prevRoll = 0;
        roll = 0;
        prevRollCurl = 0;
        rollCurl = 0;
        prevHeadShake = 0;
        headShake = 0;
        neckLift = prevNeckLift = creature.getNeckLift();
        curlHold = 0;
        landBlend = prevLandBlend = creature.isInWater() ? 0 : 1;
        yawRate = 0;
        prevCurveYaw = curveYaw = prevCurvePitch = curvePitch = 0;
        speed = 0;
        // The random start phase is set only on the first reset; teleports keep the running phase.
        if (!initialised) wavePhase = prevWavePhase = creature.getRandom().nextDouble();
        // prevRoot equals root, so the interpolated root does not sweep from the old position.
        root = prevRoot = computeRoot(pos, yaw, scale);
        trail.reset(root, SwimMath.forward(yaw, pitch).scale(-1), profile.bodyLength(scale) + 3);
        initialised = true;
    }

    private float yawRate;

    /** World position of the model's root pivot for this entity position and yaw. */
    private Vec3 computeRoot(Vec3 pos, float yawDeg, float entityScale) {
        // Pivot values are model units of 1/16 block, turned by the same yaw mapping as
        // rootRotation, then scaled.
        Vector3f p = new Vector3f(0, profile.rootPivotY / 16F, profile.rootPivotZ / 16F);
        new Quaternionf().rotationY((180 - yawDeg) * Mth.DEG_TO_RAD).transform(p);
        p.mul(profile.modelScale * entityScale);
        return pos.add(p.x, p.y, p.z);
    }

    public float getYaw(float partialTick) {return Mth.lerp(partialTick, prevYaw, yaw);}

    public float getPitch(float partialTick) {return Mth.lerp(partialTick, prevPitch, pitch);}

    public float getRoll(float partialTick) {return Mth.lerp(partialTick, prevRoll, roll);}

    public float getCurveYaw(float partialTick) {return Mth.lerp(partialTick, prevCurveYaw, curveYaw);}

    public float getCurvePitch(float partialTick) {return Mth.lerp(partialTick, prevCurvePitch, curvePitch);}

    public double getWavePhase(float partialTick) {return Mth.lerp(partialTick, prevWavePhase, wavePhase);}

    public float getWaveAmplitude(float partialTick) {return Mth.lerp(partialTick, prevWaveAmplitude, waveAmplitude);}

    /** 0 for swimming, 1 for out of the water. See {@link #landBlend}. */
    public float getLandBlend(float partialTick) {return Mth.lerp(partialTick, prevLandBlend, landBlend);}

    /** The neck lift, interpolated. */
    public float getNeckLift(float partialTick) {return Mth.lerp(partialTick, prevNeckLift, neckLift);}

    /** The head shake, interpolated. */
    public float getHeadShake(float partialTick) {return Mth.lerp(partialTick, prevHeadShake, headShake);}

    /** See {@link #rollCurl}. */
    public float getRollCurl(float partialTick) {return Mth.lerp(partialTick, prevRollCurl, rollCurl);}

    /** See {@link #root}. */
    public Vec3 getRoot(float partialTick) {return prevRoot.lerp(root, partialTick);}

    public boolean isSwimming() {return swimming;}

    public boolean isInitialised() {return initialised;}

    public BodyTrail getTrail() {return trail;}

    public SwimProfile getProfile() {return profile;}

    /** Degrees per tick, unsmoothed. */
    public float getYawRate() {return yawRate;}

    /** See {@link #speed}. */
    public float getSpeed() {return speed;}

    /** See {@link #speed}. Divided by the entity scale. */
    public float getBodySpeed() {return speed / bodyScale;}

    /** See {@link #waveFrequency}. */
    public float getWaveFrequency() {return waveFrequency;}

}

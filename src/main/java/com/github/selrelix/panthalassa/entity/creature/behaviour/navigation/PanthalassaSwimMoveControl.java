package com.github.selrelix.panthalassa.entity.creature.behaviour.navigation;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMath;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;

/**
 * Drives the mob with momentum and turn radius. Yaw turns are acceleration
 * limited (so a hard turn from a sprint shows S-bends), pitch is targeted at the
 * waypoint within {@code maxPitch}, and speed ramps up/down rather than jumping.
 * No sideways input is ever given; the forward input is split along the pitch.
 *
 * <p>Turning blends two regimes:
 * <ul>
 *   <li>slow: an on-the-spot spin rate that fades out as speed builds;</li>
 *   <li>fast: an arc at a turn radius that widens with speed and scales with the
 *       mob, so it produces S-bends instead of slewing the body like a turret.</li>
 * </ul></p>
 */
public class PanthalassaSwimMoveControl extends MoveControl {

    private static final int SPEED_SEARCH_STEPS = 18;
    private static final double HOLD_YAW_BELOW = 0.75D;

    private final PanthalassaCreature creature;

    // --- Tuning ---------------------------------------------------------
    public float maxYawRate = 8.0F;            // cap on turn rate, divided by turnScale

    /** Spin rate (deg/tick) available to turn with little or no forward speed. */
    public float spinTurnRate = 7.0F;

    /**
     * Speed (in {@link PanthalassaCreature#sizeSpeedFactor()} units) below which a creature can
     * still spin on the spot rather than needing to move to turn at all.
     */
    public float spinSpeed = 0.12F;

    /**
     * Turn radius, per unit of mob scale, at low speed. Smaller = tighter
     * turns and a more responsive body.
     */
    public float slowTurnRadius = 2.5F;

    /** Turn radius, per unit of mob scale, at sprint speed. Larger = bigger S-bends. */
    public float fastTurnRadius = 9.0F;

    /**
     * Speed (in size-normalised units) at which the turn radius transitions from slow to fast - i.e. a typical
     * "sprint" speed for the creature.
     */
    public float sprintSpeed = 0.45F;

    /**
     * Turn-rate acceleration (deg/tick per tick). This is the single key feel parameter:
     * the mob cannot reverse or scrub turning faster than this, so a hard turn from
     * full speed cannot be pivoted on the spot - it has to arc out, i.e. S-bend.
     */
    public float yawAcceleration = 0.4F;

    public float maxPitch = 35.0F;              // how steeply to tilt into a dive/climb (degrees)
    public float maxPitchRate = 2.0F;           // degrees per tick
    public float pitchAcceleration = 0.2F;      // pitch-rate cap ramp (deg/tick^2)

    public float cruiseSpeed = 0.21F;          // forward cruise (size-normalised; see sizeSpeedFactor)
    public float acceleration = 0.006F;        // per tick
    public float deceleration = 0.01F;         // per tick
    public float turnSlowdown = 0.3F;          // speed fraction bled off when turning to face a waypoint
    public float minManoeuvreSpeed = 0.02F;    // creep speed so the mob can still rotate at standstill
    public float idleCruiseSpeed = 0.0F;       // speed to hold when no waypoint is being followed

    /** Distance (per unit of mob scale) from the waypoint at which speed starts to taper, for a clean stop. */
    public float arriveRadius = 2.0F;

    /** Ground stride used when hauled ashore. */
    public float landSpeed;
    public float landTurnRate = 3.0F;
    public float landPitchRate = 4.0F;

    // --- Attack-run handling ---------------------------------------------
    // An attacking mob works inside a few body-lengths of its prey, where the
    // general turn-radius formula leaves it circling uselessly. These temporarily
    // tighten the turn (scale < 1) and, when directDrive is set, make it drive
    // straight at the target and orient its body by moving - meant to be set only
    // for the duration of a strike, so long-range pursuit is unaffected.
    private float turnScale = 1.0F;
    private boolean directDrive = false;

    // --- State ------------------------------------------------------------
    private float yawRate;
    private float pitchRate;
    private float currentSpeed;
    private float targetSpeed;

    // --- Last-tick snapshot -------------------------------------------------
    private float targetYaw;
    private float targetPitch;
    private float turnRateLimit;
    private boolean steering;

    private boolean kinematicMotion = false;

    public PanthalassaSwimMoveControl(final PanthalassaCreature mob, final float landSpeed) {
        super(mob);
        this.creature = mob;
        this.landSpeed = landSpeed;
    }

    /**
     * Seeds the controller with the forward speed it inherits when control of the
     * mob is handed back from an attack goal, so the resumed motion starts
     * from where it left off rather than from rest. Turn rates restart at zero.
     */
    public void handOver(final float speed) {
        // Negative handed-over speeds are floored at 0, so a reversing animation resumes from rest
        // rather than backwards.
        this.currentSpeed = Math.max(0F, speed);
        this.yawRate = 0F;
        this.pitchRate = 0F;
    }

    /**
     * Makes the controller fully passive while an attack goal drives the position, so
     * the two do not fight. Enabling it clears all accumulated motion.
     */
    public void setKinematicMotion(final boolean kinematicMotion) {
        this.kinematicMotion = kinematicMotion;
        if (kinematicMotion) {
            this.resetMotion();
        }
    }

    @Override
    public void tick() {
        if (kinematicMotion) {
            // An attack goal drives position + orientation (dive / breach). Go fully
            // passive: zero desired speed and clear every input so
            // the mob cannot accumulate its own velocity and fight the kinematics.
            this.operation = Operation.WAIT;
            this.mob.setSpeed(0.0F);
            this.mob.setZza(0.0F);
            this.mob.setYya(0.0F);
            this.mob.setXxa(0.0F);
            return;
        }

        final float yaw = this.mob.getYRot();
        final float pitch = this.mob.getXRot();

        // --- Desired targets -----------------------------------------------
        this.targetYaw = yaw;
        this.targetPitch = 0.0F;
        final float size = this.creature.sizeSpeedFactor();
        this.targetSpeed = this.idleCruiseSpeed * size;
        this.steering = false;

        if (this.operation == Operation.MOVE_TO) {
            // MOVE_TO is consumed here, so the wanted position must be set again every tick; if it
            // is not, the next tick falls back to the idle targets.
            this.operation = Operation.WAIT;
            this.steering = true;

            final double dx = this.wantedX - this.mob.getX();
            final double dy = this.wantedY - this.mob.getY();
            final double dz = this.wantedZ - this.mob.getZ();
            final double horizontal = Math.sqrt(dx * dx + dz * dz);
            final double distance = Math.sqrt(horizontal * horizontal + dy * dy);

            // Within 0.25 blocks the defaults above stand, but steering stays true.
            if (distance > 0.25D) {
                // Nearly straight above or below, the bearing to a waypoint is just noise;
                // below a horizontal-distance dead-zone, hold the current heading.
                if (horizontal > HOLD_YAW_BELOW) {
                    // Minecraft yaw 0 faces +Z, while atan2(dz, dx) measures from +X, hence the 90
                    // degree offset.
                    this.targetYaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
                }
                // Negative pitch looks up, so a waypoint 10 up and 10 across gives -45, clamped to
                // -35 by the default maxPitch.
                this.targetPitch = Mth.clamp((float) -(Mth.atan2(dy, horizontal) * Mth.RAD_TO_DEG),
                    -this.maxPitch, this.maxPitch);

                final float yawError = Math.abs(Mth.wrapDegrees(this.targetYaw - yaw));
                // A torpedo attacker (directDrive) commits at full speed rather than biting
                // down for the turn.
                final float turnFactor = this.directDrive ? 1.0F
                    : 1.0F - this.turnSlowdown * Mth.clamp(yawError / 90.0F, 0.0F, 1.0F);

                this.targetSpeed = this.cruiseSpeed * size * (float) this.speedModifier
                    * this.creature.getSwimBoost() * turnFactor;
                this.targetSpeed = Math.min(this.targetSpeed, this.creature.maxSwimSpeed());
                if (!this.directDrive) {
                    // Cap the cruise by the speed whose turn radius still lets the mob bend
                    // onto the waypoint, so it does not overshoot and orbit it.
                    // (Inhibited for attack-runs, which must commit to the strike regardless.)
                    this.targetSpeed = Math.min(this.targetSpeed, this.maxSpeedToReach(horizontal, yawError));
                }
                // Taper to a stop as the waypoint nears; the floor keeps the mob moving.
                final float arrive = this.arriveRadius * this.creature.getScale();
                // With scale 1 and arriveRadius 2, a waypoint 1 block away halves the target
                // speed.
                if (distance < arrive) {
                    this.targetSpeed *= (float) (distance / arrive);
                }

                // The floor is applied last, after the cruise cap, turn cap and arrival taper, so
                // a steering mob never targets less than the creep speed.
                this.targetSpeed = Math.max(this.targetSpeed, this.minManoeuvreSpeed * size);
            }
        }

        // Targets are computed first because landTick reuses targetYaw and steering.
        if (!this.mob.isInWater()) {
            this.landTick(yaw, this.steering);
            return;
        }

        // --- Maneuvre toward the targets ------------------------------------
        // The limit grows with speed (arc), floored by a small on-the-spot spin.
        this.turnRateLimit = this.turnRateFor(this.currentSpeed);

        // Turn rate is acceleration-limited in both directions: the turn command is
        // the rate that still lets us stop on the heading, braked against our own
        // inertia. This is what forces hard turns out of a sprint into S-bends.
        final float yawError = Mth.wrapDegrees(this.targetYaw - yaw);
        final float desiredYawRate = SwimMath.brakingRate(yawError, this.turnRateLimit, this.yawAcceleration);
        this.yawRate = SwimMath.approach(this.yawRate, desiredYawRate, this.yawAcceleration);
        final float newYaw = yaw + this.yawRate;

        // Pitch is not wrapped: the target and each applied water pitch both stay within
        // ±maxPitch.
        final float pitchError = this.targetPitch - pitch;
        final float desiredPitchRate = SwimMath.brakingRate(pitchError, this.maxPitchRate, this.pitchAcceleration);
        this.pitchRate = SwimMath.approach(this.pitchRate, desiredPitchRate, this.pitchAcceleration);
        final float newPitch = Mth.clamp(pitch + this.pitchRate, -this.maxPitch, this.maxPitch);

        // Speeding up and slowing down use different rates, both scaled by size. At size 1,
        // reaching the 0.21 cruise from rest takes 35 ticks.
        this.currentSpeed = SwimMath.approach(this.currentSpeed, this.targetSpeed,
            (this.targetSpeed > this.currentSpeed ? this.acceleration : this.deceleration) * size);

        // --- Apply -----------------------------------------------------------
        this.mob.setYRot(newYaw);
        // Body and head take the same yaw so the model turns as one piece.
        this.mob.yBodyRot = newYaw;
        this.mob.yHeadRot = newYaw;
        this.mob.setXRot(newPitch);

        // Build the movement input. Speed is converted into the input LivingEntity
        // expects, then split between horizontal and vertical along the pitch.
        final float input = this.creature.inputForSpeed(this.currentSpeed);
        final float pitchRad = newPitch * Mth.DEG_TO_RAD;
        this.mob.setSpeed(input);
        // The forward input is split along the pitch: at 30 degrees nose-down, zza gets 0.87 of
        // the input and yya gets -0.5, so it descends.
        this.mob.setZza(Mth.cos(pitchRad) * input);
        this.mob.setYya(-Mth.sin(pitchRad) * input);
        this.mob.setXxa(0.0F);
    }

    /**
     * Toggles attack-run handling. {@code scale} tightens the turn (turn radius is
     * multiplied by it, so values below 1 turn tighter); {@code direct} makes the mob
     * drive straight at the target and orient by moving. Cleared when the strike ends.
     */
    public void setAttackMode(final float scale, final boolean direct) {
        // The 0.1 floor keeps turnScale positive, because turnRateFor divides maxYawRate by it.
        this.turnScale = Math.max(0.1F, scale);
        this.directDrive = direct;
    }

    /** Restores the normal pursuit turn behaviour after an attack-run. */
    public void clearAttackMode() {
        this.turnScale = 1.0F;
        this.directDrive = false;
    }

    // --- Land ---------------------------------------------------------------------------------

    private void landTick(final float yaw, final boolean steering) {
        // This returns before the swim state below is reset, so yawRate, pitchRate and
        // currentSpeed carry through a breach.
        if (this.creature.isBreaching()) {
            // During a breach the breach goal drives the movement - hold still, don't
            // turn or drive the legs.
            this.mob.setSpeed(0.0F);
            this.mob.setZza(0.0F);
            this.mob.setYya(0.0F);
            this.mob.setXxa(0.0F);
            return;
        }
        // Any other land tick discards swim momentum, so re-entering water starts from rest.
        this.yawRate = 0.0F;
        this.pitchRate = 0.0F;
        this.currentSpeed = 0.0F;

        // Level the body - no diving into the floor while hopping.
        this.mob.setXRot(SwimMath.approach(this.mob.getXRot(), 0.0F, this.landPitchRate));
        this.mob.setYya(0.0F);
        this.mob.setXxa(0.0F);

        // An idle or non-crawling mob still levels its pitch above, but stands still.
        if (!steering || !this.creature.crawlsOnLand()) {
            this.mob.setSpeed(0.0F);
            return;
        }

        // Turn on the spot, then advance in a straight line along the way. Forward
        // motion is scaled by how well the heading already points at the target;
        // far off-heading it stays put and turns in place.
        final float yawError = Mth.wrapDegrees(this.targetYaw - yaw);
        this.mob.setYRot(yaw + Mth.clamp(yawError, -this.landTurnRate, this.landTurnRate));
        this.mob.yBodyRot = this.mob.getYRot();
        this.mob.yHeadRot = this.mob.getYRot();

        // Alignment is 1 when facing the target, 0.5 at 30 degrees off, and 0 at 60 degrees or
        // more.
        final float alignment = Mth.clamp(1.0F - Math.abs(yawError) / 60.0F, 0.0F, 1.0F);
        final float base = (float) (this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        // sizeSpeedFactor scales the walk speed the same way it scales swim speed, so a
        // bigger design crawls faster in absolute terms.
        this.mob.setSpeed(base * this.landSpeed * this.creature.landStride() * alignment
            * this.creature.sizeSpeedFactor());

        // Jumping when blocked on the ground lets the crawl climb a step.
        if (this.mob.horizontalCollision && this.mob.onGround()) {
            this.mob.getJumpControl().jump();
        }
    }

    /** Clears all accumulated motion state. */
    public void resetMotion() {
        this.yawRate = 0.0F;
        this.pitchRate = 0.0F;
        this.currentSpeed = 0.0F;
        this.targetSpeed = 0.0F;
    }

    // --- Turn physics -------------------------------------------------------------------------

    /** The max turn rate (deg/tick) a body at {@code speed} can manage. */
    public float turnRateFor(final float speed) {
        // Finite turn radius - rate = speed / radius, with the radius scaled by the mob,
        // so the same body proportions turn the same way at any scale.
        // The transition runs in size-normalised speed so big and small fish share a curve.
        // An attack-run scales the radius down to get a tight in-close turn.
        final float t = Mth.clamp(speed / (this.sprintSpeed * this.creature.sizeSpeedFactor()), 0.0F, 1.0F);
        final float radius = (this.slowTurnRadius + (this.fastTurnRadius - this.slowTurnRadius) * t)
            * this.turnScale * this.creature.getScale();
        // speed / radius is radians per tick. At size 1, scale 1 and speed 0.45, the radius is 9
        // and the arc rate is about 2.9 deg/tick.
        final float arcRate = speed / Math.max(radius, 0.1F) * Mth.RAD_TO_DEG;
        // Slow-speed spin, fading out as speed builds and the body takes over.
        final float spinRate = this.spinTurnRate
            * Math.max(0.0F, 1.0F - speed / (this.spinSpeed * this.creature.sizeSpeedFactor()));
        // The cap is maxYawRate / turnScale, so a turnScale of 0.5 makes it 16 deg/tick.
        return Math.min(this.maxYawRate / this.turnScale, Math.max(arcRate, spinRate));
    }

    /** The tightest turn radius (in blocks) reachable at {@code speed}. */
    public float turnRadiusFor(final float speed) {
        final float rate = this.turnRateFor(speed) * Mth.DEG_TO_RAD;
        // A zero rate means the mob cannot turn at all, so the radius is reported as unbounded. At
        // rest with spin available, the radius is 0.
        return rate <= 1.0e-6F ? Float.MAX_VALUE : speed / rate;
    }

    /** The tightest turn radius reachable at the creature's current effective speed. */
    public float currentTurnRadius() {
        // The creep-speed floor makes a stationary mob report the radius it will have once it
        // starts moving.
        return this.turnRadiusFor(Math.max(this.currentSpeed, this.minManoeuvreSpeed * this.creature.sizeSpeedFactor()));
    }

    /**
     * The highest speed that can reach a waypoint {@code distance} away on a heading
     * {@code bendDegrees} off, found by bisection on the turn radius. The radius needed
     * is {@code distance / (2 * sin(bend))}, with bend capped at 90 degrees.
     */
    private float maxSpeedToReach(final double distance, final float bendDegrees) {
        // The caller takes the min of this and the cruise, so MAX_VALUE leaves the cruise
        // uncapped.
        if (bendDegrees < 3.0F) {
            // Nearly straight ahead - the needed turn radius is effectively infinite, so
            // any cruise speed makes it. (Also avoids a blow-up in the radius formula
            // as the bend approaches 0.)
            return Float.MAX_VALUE;
        }
        final double bend = Math.min(bendDegrees, 90.0F) * Mth.DEG_TO_RAD;
        // Past a quarter-turn (waypoint roughly behind), shrink the allowed radius towards
        // a floor as the bend nears 180, so a hard about-turn bleeds speed.
        final double overTurn = bendDegrees > 90.0F ? Math.max(0.15D, (180.0D - bendDegrees) / 90.0D) : 1.0D;
        // Chord geometry: a waypoint 10 blocks away, 30 degrees off heading, needs a radius of 10
        // / (2 * 0.5) = 10.
        final double needed = (distance / (2.0D * Math.sin(bend))) * overTurn;
        float low = 0.0F;
        // The search tops out at 2.0 or maxSwimSpeed, whichever is lower. Eighteen halvings narrow
        // that span by a factor of about 262,000.
        float high = Math.min(this.creature.maxSwimSpeed(), 2.0F);
        for (int i = 0; i < SPEED_SEARCH_STEPS; i++) {
            final float mid = (low + high) * 0.5F;
            // This bisection relies on the turn radius rising with speed.
            if (this.turnRadiusFor(mid) <= needed) {
                low = mid;
            } else {
                high = mid;
            }
        }
        // low is always a speed that fits. If none does, this returns 0 and the creep floor in
        // tick lifts it.
        return low;
    }

    // --- Accessors ------------------------------------------------------------

    public float getYawRate() {
        return yawRate;
    }

    public float getCurrentSpeed() {
        return currentSpeed;
    }

    /** The (pre-inertia) forward speed the mob is easing towards. */
    public float getTargetSpeed() {
        return targetSpeed;
    }

    /** The yaw last steered towards (or held, if no waypoint was being followed). */
    public float getTargetYaw() {
        return targetYaw;
    }

    /** The pitch last steered towards. */
    public float getTargetPitch() {
        return targetPitch;
    }

    /**
     * The yaw-rate cap last applied - grows with speed, showing how the turning radius
     * widens as the mob accelerates.
     */
    public float getTurnRateLimit() {
        return turnRateLimit;
    }

    /** Whether the mob was steering towards a waypoint this tick. */
    public boolean isSteering() {
        return steering;
    }

    /** Whether an attack goal is driving this body. */
    public boolean isKinematicMotion() {
        return kinematicMotion;
    }
}

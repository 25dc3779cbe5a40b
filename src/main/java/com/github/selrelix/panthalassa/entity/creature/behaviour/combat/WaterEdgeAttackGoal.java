package com.github.selrelix.panthalassa.entity.creature.behaviour.combat;

import com.github.selrelix.panthalassa.DebugHooks;
import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaSwimMoveControl;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMath;

import java.util.EnumSet;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Water-edge predation: attacks prey standing at the rim of the water.
 *
 * <p>Runs in two modes. Most species charge to a strike point below the edge and lunge at the
 * prey; wall-running species instead line up along the submerged wall and make a fast run past
 * the prey, rolling onto their side before the bite. A seized prey is then put through the
 * species' move script (rolls, shakes, dunks and pauses) before the creature swims off.
 */
public class WaterEdgeAttackGoal extends Goal {

    /**
     * One move of the kill sequence.
     */
    private enum Move {
        /**
         * Full death roll around the body axis.
         */
        ROLL,
        /**
         * Side to side head shakes.
         */
        SHAKE,
        /**
         * Plunge the head down with the prey and lift it back up.
         */
        DUNK,
        /**
         * Swim on with the prey in the jaws.
         */
        PAUSE
    }

    /**
     * A timed move; {@code ticks} is how long it runs.
     */
    private record Step(Move move, int ticks) {
    }

    /**
     * rollAngle only reaches 360 at ROLL_TICKS, and tickHaul adds a full turn to prevRollDeg when
     * a ROLL step ends.
     */
    private static Step roll() {
        return new Step(Move.ROLL, ROLL_TICKS);
    }

    private static Step shake(int ticks) {
        return new Step(Move.SHAKE, ticks);
    }

    private static Step dunk(int ticks) {
        return new Step(Move.DUNK, ticks);
    }

    private static Step pause(int ticks) {
        return new Step(Move.PAUSE, ticks);
    }

    private enum Phase {
        CHARGE,
        LUNGE,
        HAUL,
        RETREAT,
        /**
         * Wall-running: line up with the lane along the wall.
         */
        POSITION,
        /**
         * The bite run along the wall, rolling onto the side before the prey.
         */
        RUN,
        /**
         * Bank away from the wall after the run.
         */
        PEEL
    }

    /**
     * Candidate headings for haul waypoints, in degrees off the base direction.
     */
    private static final float[] WAYPOINT_ANGLES = {0, 30, -30, 60, -60, 90, -90, 135, -135, 180};
    private static final double LUNGE_RANGE = 4.5;
    private static final double LUNGE_RANGE_AT_EDGE = 6.5;
    /**
     * Neck lift for work at the surface.
     */
    private static final float RAISED_NECK = 1;
    /**
     * Per-tick pull of the neck lift.
     */
    private static final float NECK_RATE = 0.06f;
    /**
     * Degrees per tick for turns while hauling, and the cruising rate of the death roll.
     */
    private static final float HAUL_TURN_RATE = 11f;
    /**
     * Ticks the death roll takes to speed up and to slow down.
     */
    private static final int ROLL_RAMP_TICKS = 8;
    /**
     * The length of the roll() step.
     */
    private static final int ROLL_TICKS = 40;
    /**
     * How fast the body rolls onto its side during the run, per tick.
     */
    private static final float WALL_ROLL_RATE = 15f;
    /**
     * Ticks before reaching the prey at which the roll starts.
     */
    private static final int WALL_ROLL_LEAD = 7;
    private static final int PEEL_TICKS = 16;
    /**
     * Degrees off the run direction the peel heads away from the wall.
     */
    private static final float PEEL_TURN = 70f;
    /**
     * Largest heading error at which the run may start.
     */
    private static final float RUN_JOIN_ANGLE = 35f;
    private static final float RUN_TURN_RATE = 5f;
    /**
     * Blocks per tick per tick of speed gained along the wall.
     */
    private static final double RUN_ACCELERATION = 0.04;
    /**
     * Distance off the wall while following the lane.
     */
    private static final double APPROACH_MARGIN = 1.5;
    private final PanthalassaCreature creature;
    private final Type type;
    private final Settings settings;
    private Phase phase = Phase.CHARGE;
    private int phaseTicks;
    private int pathingCooldown;
    private int blockedTicks;
    private int stuckTicks;
    /* CHARGE */
    private boolean isTurning;
    private boolean goalFinished;
    private boolean blocked;
    private boolean missed;
    private BlockPos waterEdgePos;
    private double surfaceY;
    /* LUNGE / RETREAT */
    private Vec3 direction = Vec3.ZERO;
    private LivingEntity heldEntity;
    /**
     * The prey chosen at the start of the attack.
     */
    private LivingEntity chargeTarget;
    /**
     * Which prey is running the giving-up clock, and since when.
     */
    private int giveUpPreyId = -1;
    private int giveUpSince;
    /* HAUL */
    private Vec3 waypoint;
    private int waypointTicks;
    private boolean firstWaypoint;
    private int step;
    private int stepTick;
    private float prevRollDeg;
    private float rollDirection;
    private double runDistance;
    /**
     * Consecutive ticks of horizontal collision while positioning.
     */
    private int collisionTicks;
    /**
     * Debug readout of the positioning state; only built while debugging is active.
     */
    private String positionNote = "";
    private boolean jawsStarted;

    public WaterEdgeAttackGoal(PanthalassaCreature creature, Type type, Settings settings) {
        this.creature = creature;
        this.type = type;
        this.settings = settings;
        // Claims MOVE, LOOK and JUMP so no other goal steers, looks or jumps during the attack.
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        if (type.steps.length == 0) return false; // nothing to carry out
        LivingEntity target = creature.getTarget();
        if (target == null || !target.isAlive() || !EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(target)) {
            return false;
        }
        if (!creature.isWaterEdgeAttackReady() || !creature.isInWater() || creature.isVehicle()) {
            return false;
        }
        if (type.wallRun) {
            if (!planWallRun(target)) {
                // only prey that is actually at the water's edge counts towards giving up
                if (PanthalassaCreature.waterEdgeNear(target, creature.position()) != null) {
                    giveUpIfItLasts(target);
                }
                return false;
            }
        } else {
            waterEdgePos = PanthalassaCreature.waterEdgeNear(target, creature.position());
            if (waterEdgePos == null) {
                return false;
            }
        }
        if (!creature.isTargetSlowerThan(settings.maxPreySpeed)) {
            giveUpIfItLasts(target);
            return false;
        }
        // The prey can be attacked right now, so any running giving-up clock is dropped.
        giveUpPreyId = -1;
        // For wall runners the start distance grows by runLength, which planWallRun has just set
        // for this target, since the run starts that far back from the prey.
        return creature.distanceTo(target) <= settings.maxStartDistance + (type.wallRun ? runLength : 0);
    }

    /**
     * Abandons the target once the same prey has stayed unattackable for longer than
     * {@code giveUpTicks}.
     */
    private void giveUpIfItLasts(LivingEntity target) {
        // The clock belongs to one prey id. Switching to another prey restarts it, so the new prey
        // is not abandoned early.
        if (giveUpPreyId != target.getId()) {
            giveUpPreyId = target.getId();
            giveUpSince = creature.tickCount;
        } else if (creature.tickCount - giveUpSince > settings.giveUpTicks) {
            giveUpPreyId = -1; // the next attempt on that prey starts the clock fresh
            creature.abandonTarget(target, settings.ignoreTicks);
        }
    }

    @Override
    public boolean canContinueToUse() {
        if (goalFinished) return false;
        LivingEntity target = creature.getTarget();
        // CHARGE gives up after 160 ticks, POSITION after 300 and RETREAT after 30. PEEL only ends
        // through goalFinished or by switching phase.
        return switch (phase) {
            case CHARGE ->
                    target != null && target.isAlive() && waterEdgePos != null && phaseTicks < 160 && creature.isInWater() && creature.isTargetSlowerThan(settings.maxPreySpeed);
            case LUNGE -> target != null && target.isAlive();
            case HAUL -> heldEntity != null && heldEntity.isAlive() && heldEntity.getVehicle() == creature;
            case RETREAT -> phaseTicks < 30;
            case POSITION ->
                    target != null && target.isAlive() && phaseTicks < 300 && creature.isInWater() && creature.isTargetSlowerThan(settings.maxPreySpeed);
            case RUN -> target != null && target.isAlive();
            case PEEL -> true;
        };
    }

    @Override
    public void start() {
        setPhase(type.wallRun ? Phase.POSITION : Phase.CHARGE);
        pathingCooldown = 0;
        blockedTicks = 0;
        followingLane = false;
        // Makes planWallRun favour the lane chosen in canUse while positioning. stop clears it, so
        // the next canUse picks freely.
        keepRunDir = true;
        collisionTicks = 0;
        positionNote = "";
        isTurning = false;
        heldEntity = null;
        chargeTarget = creature.getTarget();
        goalFinished = false;
        blocked = false;
        missed = false;
        // waterEdgePos is always set here, because canUse only returns true after waterEdgePos or
        // planWallRun has filled it.
        surfaceY = waterEdgePos.getY() + 1.0;
        creature.setAggressive(true);
        approachRadius = 6d;
        if (creature.getMoveControl() instanceof PanthalassaSwimMoveControl swim) {
            swim.setAttackMode(0.6f, false);
            // Spacing for the wall approach: at least 3 blocks, and 6 when the move control is not
            // the swim control.
            approachRadius = Math.max(3d, swim.turnRadiusFor((float) (settings.wallRunSpeed * creature.sizeSpeedFactor())));
        }
    }

    @Override
    public void stop() {
        keepRunDir = false;
        if (creature.isVehicle()) {
            creature.releasePrey(); // drop if interrupted
        }
        if (heldEntity != null) PreyHold.finish(heldEntity);
        // Read after PreyHold.finish and before heldEntity is cleared below. A prey that was
        // released alive does not count as killed.
        boolean killed = heldEntity != null && !heldEntity.isAlive();
        // never leave an attack animation or roll running
        creature.setAttackState(PanthalassaCreature.STATE_NONE);
        creature.setDeathRollAngle(0);
        creature.setHeadShake(0);
        liftNeck(0, NECK_RATE);
        DebugHooks.get().attackLabel(creature, null);
        creature.setAggressive(false);
        creature.getNavigation().stop();
        if (creature.getMoveControl() instanceof PanthalassaSwimMoveControl swim) {
            swim.setKinematicMotion(false);
            swim.clearAttackMode();
            swim.handOver((float) creature.getDeltaMovement().length()); // keep the speed the attack motion carried
        }
        // A miss is checked first, so a wall run that missed and then peeled off still gets the
        // short retry. Attacks ending in CHARGE or POSITION never reached the prey; they wait 200
        // ticks if blocked and 100 otherwise. All others use the configured cooldown.
        if (missed) {
            creature.startWaterEdgeAttackCooldown(60); // short retry after a miss
        } else if (phase == Phase.CHARGE || phase == Phase.POSITION) {
            creature.startWaterEdgeAttackCooldown(blocked ? 200 : 100);
            // the attack never got to the prey: leave it alone for a while
            if (chargeTarget != null && chargeTarget.isAlive()) {
                creature.abandonTarget(chargeTarget, settings.ignoreTicks);
            }
        } else {
            creature.startWaterEdgeAttackCooldown(settings.cooldownTicks);
        }
        chargeTarget = null;
        if (killed) {
            creature.onPreyKilled(heldEntity);
        }
        heldEntity = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Every phase counts ticks and sets motion each tick. Without this, the goal selector
        // would tick the goal only every other tick.
        return true;
    }

    @Override
    public void tick() {
        // Counted before the phase runs, so the first tick of each phase sees 1.
        phaseTicks++;
        LivingEntity target = creature.getTarget();
        switch (phase) {
            case CHARGE -> tickCharge(target);
            case LUNGE -> tickLunge(target);
            case HAUL -> tickHaul();
            case RETREAT -> tickRetreat();
            case POSITION -> tickPosition(target);
            case RUN -> tickRun(target);
            case PEEL -> tickPeel();
        }
        if (DebugHooks.get().active()) {
            DebugHooks.get().attackLabel(creature, type.name().toLowerCase(Locale.ROOT) + " edge attack " + phase.name().toLowerCase(Locale.ROOT) + (phase == Phase.POSITION ? positionNote : ""));
        }
    }

    private void tickCharge(LivingEntity target) {
        if (target == null) return;
        // refresh the edge every so often; keep the previous one if none is found
        if (phaseTicks % 10 == 1) {
            BlockPos newEdgePos = PanthalassaCreature.waterEdgeNear(target, creature.position());
            if (newEdgePos != null) {
                waterEdgePos = newEdgePos;
                surfaceY = waterEdgePos.getY() + 1.0;
            }
        }
        Vec3 strikePos = strikePoint(target);
        boolean nearSurface = Math.abs(creature.getY() - (surfaceY - strikeDepth())) < 1.2;
        liftNeck(nearSurface ? RAISED_NECK : 0, NECK_RATE);
        Vec3 headPos = creature.headPosition();
        Vec3 toPrey = PanthalassaCreature.centreOf(target).subtract(headPos);
        double distanceToPrey = Math.hypot(toPrey.x, toPrey.z);
        float yawToPrey = SwimMath.yawOf(toPrey);
        float angleToPrey = Math.abs(Mth.wrapDegrees(yawToPrey - creature.getYRot()));
        boolean atStrikePosition = Math.hypot(creature.getX() - strikePos.x, creature.getZ() - strikePos.z) < 2.0;
        // The wider range applies at the strike point and while turning there, where the edge
        // keeps the body further from the prey.
        double lungeRange = atStrikePosition || isTurning ? LUNGE_RANGE_AT_EDGE : LUNGE_RANGE;
        if (distanceToPrey < lungeRange) {
            // line of sight is checked from at least just above the surface
            Vec3 sightPos = new Vec3(headPos.x, Math.max(headPos.y, surfaceY + 0.6), headPos.z);
            if (!PanthalassaCreature.clearPath(creature.level(), sightPos, target.getEyePosition(), creature)) {
                // More than 40 ticks without sight ends the attack as blocked. stop then sets the
                // 200-tick cooldown and abandons the prey.
                if (++blockedTicks > 40) {
                    blocked = true;
                    goalFinished = true;
                }
            } else {
                blockedTicks = 0;
                if (angleToPrey < 45f) {
                    startLunge();
                    return;
                }
            }
        }
        if (isTurning) {
            tickTurning(distanceToPrey, yawToPrey, angleToPrey);
            return;
        }
        if (atStrikePosition) {
            creature.getNavigation().stop();
            isTurning = true;
            setKinematicMotion(true); // the turn is hand-steered
            return;
        }
        if (--pathingCooldown <= 0) {
            creature.getNavigation().moveTo(strikePos.x, strikePos.y, strikePos.z, settings.chargeSpeed);
            pathingCooldown = 10;
        }
        creature.setSwimBoost(settings.chargeBoost, 2);
    }

    /**
     * Holds at the strike point, turning towards the prey while keeping the strike depth.
     */
    private void tickTurning(double distanceToPrey, float yawToPrey, float angleToPrey) {
        // Between LUNGE_RANGE_AT_EDGE and 9.5 blocks the creature keeps turning in place.
        if (distanceToPrey > 9.5) {
            // prey moved away: resume the approach
            isTurning = false;
            setKinematicMotion(false);
            pathingCooldown = 0;
            return;
        }
        // facing the prey but still out of reach: give up
        if (distanceToPrey >= LUNGE_RANGE_AT_EDGE && angleToPrey < 45f) {
            blocked = true;
            goalFinished = true;
            return;
        }
        float yaw = creature.getYRot() + Mth.clamp(Mth.wrapDegrees(yawToPrey - creature.getYRot()), -15f, 15f);
        Vec3 drift = Vec3.directionFromRotation(0f, yaw).scale(0.05);
        // Pulls towards the strike depth at a quarter of the error per tick, at most 0.25.
        double up = Mth.clamp((surfaceY - strikeDepth() - creature.getY()) * 0.25, -0.25, 0.25);
        creature.setDeltaMovement(drift.x, up, drift.z);
        creature.snapRotation(yaw, 0f);
    }

    private void tickLunge(LivingEntity target) {
        if (target == null) return;
        Vec3 centrePos = PanthalassaCreature.centreOf(target);
        Vec3 headPos = creature.headPosition();
        // The prey is seized when the head is within a block of its centre or inside its box grown
        // by half a block.
        if (headPos.distanceTo(centrePos) < 1.0 || target.getBoundingBox().inflate(0.5).contains(headPos)) {
            seizeTarget(target);
            return;
        }
        // A miss comes after 14 ticks, or after more than 3 ticks of collision. stuckTicks only
        // counts up while colliding and is reset in startLunge.
        if (phaseTicks > 14 || creature.horizontalCollision && ++stuckTicks > 3) {
            missTarget();
            return;
        }
        Vec3 pivotToPrey = centrePos.subtract(creature.pivotPosition());
        direction = SwimMath.turnTowards(direction, pivotToPrey, 25f);
        float yaw = SwimMath.yawOf(direction);
        float pitch = Mth.clamp(SwimMath.pitchOf(direction), -45f, 45f);
        creature.snapRotation(yaw, pitch);
        double lungeSpeed = settings.lungeSpeed * creature.sizeSpeedFactor();
        // move just far enough to bring the head onto the prey
        double headGap = Mth.clamp(pivotToPrey.length() - creature.pivotToHead(), -lungeSpeed, lungeSpeed);
        Vec3 velocity = SwimMath.forward(yaw, pitch).scale(headGap);
        double ceiling = surfaceY - 0.4 - creature.getY(); // stay below the surface
        // Upward speed is capped so the feet stay 0.4 below the surface. The max keeps that cap
        // from ever pushing down faster than lungeSpeed.
        creature.setDeltaMovement(velocity.x, Math.min(velocity.y, Math.max(ceiling, -lungeSpeed)), velocity.z);
    }

    /**
     * Plays the species' move script with the prey in the jaws.
     */
    private void tickHaul() {
        stepTick++;
        Step currentStep = type.steps[step];
        float stepProgress = stepTick / (float) currentStep.ticks();
        float headSwing = 0;
        // prevRollDeg grows by 360 after each ROLL step, so later shakes sway around the angle the
        // roll ended at instead of jumping back. wrapDegrees below folds the sum into range.
        float rollDeg = prevRollDeg;
        double speed = 0.34;
        switch (currentStep.move()) {
            case ROLL -> {
                rollDeg += rollAngle(stepTick);
                speed = 0.30;
                if (stepTick == currentStep.ticks()) bite(); // bite at the end of the roll
                bubbles();
                splash(creature.jawPosition(), 4, 0.7);
            }
            case SHAKE -> {
                // The second sine is an envelope over the whole step, so each shake starts and
                // ends with the head centred. With a 14-tick period, a 32-tick shake swings
                // through about two and a quarter cycles.
                headSwing = Mth.sin(stepTick * Mth.TWO_PI / settings.shakePeriod) * Mth.sin(stepProgress * Mth.PI);
                rollDeg += 6f * headSwing; // the body rolls a little with the head
                if (stepTick == currentStep.ticks() / 2) bite(); // mid-shake
                bubbles();
                splash(creature.jawPosition(), 3, 0.6);
            }
            case DUNK -> {
                creature.setNeckLiftTarget(dunkLift(stepProgress), 2f);
                // For a 28-tick dunk this is tick round(12.6) = 13, about 0.46 through the step.
                // That falls inside the stretch where dunkLift holds the head fully down.
                if (stepTick == Math.round(currentStep.ticks() * 0.45f)) bite(); // while the head is down
                if (creature.jawPosition().y < surfaceY) jawBubbles();
                splash(creature.jawPosition(), 5, 0.6);
            }
            case PAUSE -> speed = settings.haulSpeed;
        }
        swimOn(speed * creature.sizeSpeedFactor());
        creature.setHeadShake(settings.shakeYaw * headSwing);
        creature.setDeathRollAngle(Mth.wrapDegrees(rollDirection * rollDeg));
        // A step ends on its last tick. finishPrey switches to RETREAT after the last step, so
        // steps is never read past its end.
        if (stepTick >= currentStep.ticks()) {
            if (currentStep.move() == Move.ROLL) prevRollDeg += 360f;
            step++;
            stepTick = 0;
            liftNeck(RAISED_NECK, NECK_RATE * 2);
            if (step >= type.steps.length) finishPrey();
        }
    }

    private void tickRetreat() {
        // RETREAT ends after 30 ticks in any case. When a dead prey is held, it ends earlier once
        // the carcass is dismounted or removed.
        boolean carryingPrey = heldEntity != null && !heldEntity.isAlive();
        if (!carryingPrey) liftNeck(0, NECK_RATE);
        swimOn((carryingPrey ? settings.haulSpeed : 0.35) * creature.sizeSpeedFactor());
        if (carryingPrey && (!creature.isVehicle() || heldEntity.isRemoved())) {
            creature.setAttackState(PanthalassaCreature.STATE_NONE);
            goalFinished = true;
        }
    }

    private void startLunge() {
        creature.getNavigation().stop();
        direction = SwimMath.forward(creature.getYRot(), creature.getXRot());
        stuckTicks = 0;
        liftNeck(settings.strikeNeck, 0.3f); // snap the neck down for the strike
        creature.setAttackState(PanthalassaCreature.STATE_BREACHING_JAWS_OPEN);
        setPhase(Phase.LUNGE);
    }

    private void seizeTarget(LivingEntity target) {
        if (!type.wallRun) creature.triggerAttackAnimation();
        creature.swing(InteractionHand.MAIN_HAND);
        // The prey is protected before the hit. The protection is undone below if the hit kills it
        // or it cannot be mounted.
        PreyHold.protect(target, creature);
        heldEntity = target;
        creature.doHurtTarget(target);
        splash(PanthalassaCreature.centreOf(target), 12, 0.6);
        creature.playSound(SoundEvents.GENERIC_SPLASH, 1.5f, 0.8f + creature.getRandom().nextFloat() * 0.2f);
        if (!target.isAlive() || !target.startRiding(creature, true)) {
            PreyHold.finish(target);
            // A prey the strike killed stays in heldEntity, so stop counts the kill.
            if (!target.isAlive()) {
                setPhase(type.wallRun ? Phase.PEEL : Phase.RETREAT);
                return;
            }
            heldEntity = null;
            missTarget();
            return;
        }
        if (!type.wallRun) creature.setDeathRollAngle(0);
        creature.setAttackState(PanthalassaCreature.STATE_WATER_EDGE_HAUL);
        waypoint = null;
        firstWaypoint = true;
        step = 0;
        stepTick = 0;
        prevRollDeg = 0;
        // Random roll direction for this kill, used for every roll and sway.
        rollDirection = creature.getRandom().nextBoolean() ? 1f : -1f;
        liftNeck(RAISED_NECK, NECK_RATE * 2);
        // wall runners peel away from the wall before the kill sequence
        setPhase(type.wallRun ? Phase.PEEL : Phase.HAUL);
    }

    private void missTarget() {
        missed = true;
        // Wall runners always peel off the wall first. PEEL then ends the goal, because nothing is
        // held.
        if (type.wallRun) {
            setPhase(Phase.PEEL);
            return;
        }
        liftNeck(0, NECK_RATE);
        waypoint = null;
        firstWaypoint = true;
        creature.setAttackState(PanthalassaCreature.STATE_NONE); // back to locomotion
        direction = flatDirection();
        setPhase(Phase.RETREAT);
    }

    /**
     * The move script is done: release prey that is still alive and retreat.
     */
    private void finishPrey() {
        creature.setDeathRollAngle(0);
        PreyHold.finish(heldEntity);
        // A dead prey stays mounted and is carried through RETREAT; only a live one is released.
        if (heldEntity.isAlive()) {
            creature.releasePrey();
            creature.setAttackState(PanthalassaCreature.STATE_NONE);
        }
        setPhase(Phase.RETREAT);
    }

    /**
     * Roll angle after {@code tick} ticks of a death roll: speeds up over the first ramp, turns at
     * a constant rate, then slows down to end at exactly one full turn.
     */
    private static float rollAngle(int tick) {
        // Caps the tick at ROLL_TICKS so the angle holds at 360 once the roll is over. With rate
        // 11 and an 8-tick ramp, tick 4 gives 11 * 16 / 16 = 11 degrees and tick 8 gives 44. The
        // middle stretch continues from that same 44 at 11 degrees per tick.
        float t = Math.min(tick, ROLL_TICKS);
        if (t < ROLL_RAMP_TICKS) return HAUL_TURN_RATE * t * t / (2f * ROLL_RAMP_TICKS);
        if (t < ROLL_TICKS - ROLL_RAMP_TICKS) return HAUL_TURN_RATE * (ROLL_RAMP_TICKS / 2f + t - ROLL_RAMP_TICKS);
        float left = ROLL_TICKS - t;
        // At tick 40 nothing is left, so the result is exactly 360 and the next move starts from a
        // whole turn.
        return 360f - HAUL_TURN_RATE * left * left / (2f * ROLL_RAMP_TICKS);
    }

    private float dunkLift(float t) {
        // Eases down from the raised neck over the first 30 percent of the step, holds the dunked
        // neck until 70 percent, then eases back up. Both ends equal RAISED_NECK, so the neck does
        // not jump between steps.
        if (t < 0.3f) return Mth.lerp(ease(t / 0.3f), RAISED_NECK, settings.dunkedNeck);
        if (t < 0.7f) return settings.dunkedNeck;
        return Mth.lerp(ease((t - 0.7f) / 0.3f), settings.dunkedNeck, RAISED_NECK);
    }

    /**
     * Smoothstep: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
     */
    private static float ease(float t) {
        return t * t * (3f - 2f * t);
    }

    /**
     * Hand-steered swimming towards a waypoint with a capped turn rate; a new waypoint is picked
     * when it is reached, takes too long or the creature bumps into something.
     */
    private void swimOn(double speed) {
        waypointTicks++;
        // A new waypoint is picked on arriving within 2 blocks, after 80 ticks, or on any
        // horizontal collision.
        if (waypoint == null || creature.position().distanceTo(waypoint) < 2 || waypointTicks > 80 || creature.horizontalCollision) {
            waypoint = nextWaypoint();
            waypointTicks = 0;
        }
        Vec3 to = waypoint.subtract(creature.position());
        float wantedPitch = Mth.clamp(SwimMath.pitchOf(to), -30f, 30f);
        float yaw = creature.getYRot() + Mth.clamp(Mth.wrapDegrees(SwimMath.yawOf(to) - creature.getYRot()), -HAUL_TURN_RATE, HAUL_TURN_RATE);
        float pitch = SwimMath.approach(creature.getXRot(), wantedPitch, 3f);
        direction = SwimMath.forward(yaw, pitch);
        Vec3 velocity = direction.scale(speed);
        // Out of water the vertical speed is left alone, so the creature falls instead of swimming
        // through air.
        double vy = creature.isInWater() ? velocity.y : creature.getDeltaMovement().y;
        creature.setDeltaMovement(velocity.x, vy, velocity.z);
        creature.snapRotation(yaw, pitch);
    }

    private Vec3 nextWaypoint() {
        Vec3 origin = creature.position();
        // the first waypoint leads away from the edge
        Vec3 base = firstWaypoint ? awayFromEdge() : flatDirection();
        firstWaypoint = false;
        // A random offset of up to 20 degrees either way is added to every candidate angle.
        float jitter = (creature.getRandom().nextFloat() * 2 - 1) * 20f;
        Vec3 shore = waterEdgePos == null ? origin : Vec3.atCenterOf(waterEdgePos);
        Vec3 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        int maxDistance = 12;
        int minDistance = 7;
        // Tries 6 distances times 10 angles, 60 candidates in all.
        for (int distance = minDistance; distance <= maxDistance; distance++) {
            for (int i = 0; i < WAYPOINT_ANGLES.length; i++) {
                Vec3 spot = origin.add(base.yRot((WAYPOINT_ANGLES[i] + jitter) * Mth.DEG_TO_RAD).scale(distance));
                int water = waterBelowSurface(spot, type.atSurface ? 4 : 16);
                if (water < 4) continue;
                // Deep swimmers aim 1.5 above the bottom found, but never lower than 14 below the
                // surface. With water 10 deep, the feet go to surfaceY - 8.5.
                double feet = type.atSurface ? surfaceY - strikeDepth() : Math.max(surfaceY - water + 1.5, surfaceY - 14d);
                if (!roomAround(spot.x, feet + 0.5, spot.z)) continue;
                // surface fighters prefer spots far from the shore, the others deep ones
                double preference = type.atSurface ? Math.hypot(spot.x - shore.x, spot.z - shore.z) : (surfaceY - feet);
                // Each later entry of WAYPOINT_ANGLES costs 0.3, favouring straighter headings. A
                // random 0 to 1 is added on top.
                double score = preference - i * 0.3 + creature.getRandom().nextDouble();
                // The line-of-sight test only runs for candidates that would beat the best so far.
                if (score <= bestScore) continue;
                Vec3 candidate = new Vec3(spot.x, feet, spot.z);
                if (PanthalassaCreature.clearPath(creature.level(), origin.add(0, 0.5, 0), candidate.add(0, 0.5, 0), creature)) {
                    best = candidate;
                    bestScore = score;
                }
            }
        }
        // With no valid spot, aim 6 blocks straight back against the current direction.
        return best != null ? best : origin.add(flatDirection().scale(-6));
    }

    /**
     * Counts water blocks downwards from just below the surface at this column, at most
     * {@code limit}.
     */
    private int waterBelowSurface(Vec3 spot, int limit) {
        int water = 0;
        // Starts half a block below surfaceY, in the top water layer, since surfaceY is the edge
        // block's Y plus 1.
        BlockPos.MutableBlockPos pos = BlockPos.containing(spot.x, surfaceY - 0.5, spot.z).mutable();
        while (water < limit && creature.level().getFluidState(pos).is(FluidTags.WATER)) {
            water++;
            pos.move(0, -1, 0);
        }
        return water;
    }

    /**
     * Whether eight points on a circle around the spot are all water.
     */
    private boolean roomAround(double x, double y, double z) {
        double margin = Math.max(3d, creature.headReach() * 0.6d);
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4d;
            BlockPos p = BlockPos.containing(x + Math.cos(a) * margin, y, z + Math.sin(a) * margin);
            if (!creature.level().getFluidState(p).is(FluidTags.WATER)) return false;
        }
        return true;
    }

    /**
     * One bite on the held prey.
     */
    private void bite() {
        if (heldEntity == null) return;
        creature.swing(InteractionHand.MAIN_HAND);
        creature.triggerAttackAnimation();
        creature.playSound(SoundEvents.GENERIC_SPLASH, 1.2f, 0.8f + creature.getRandom().nextFloat() * 0.3f);
        // With the default multiplier of 3, each bite does three times the attack damage.
        float damage = (float) creature.getAttributeValue(Attributes.ATTACK_DAMAGE) * settings.biteMultiplier;
        heldEntity.hurt(creature.damageSources().mobAttack(creature), damage);
    }

    /**
     * How far below the surface this species strikes.
     */
    private double strikeDepth() {
        return type.atSurface ? creature.surfaceCruiseDepth() : 0.9;
    }

    /**
     * Neck lift only applies to surface fighters.
     */
    private void liftNeck(float target, float rate) {
        if (type.atSurface) creature.setNeckLiftTarget(target, rate);
    }

    private Vec3 flatDirection() {
        Vec3 flat = SwimMath.flat(direction);
        // Falls back to the current yaw when direction is zero.
        return flat.lengthSqr() < 1e-8 ? Vec3.directionFromRotation(0f, creature.getYRot()) : flat;
    }

    private Vec3 awayFromEdge() {
        Vec3 away = waterEdgePos == null ? Vec3.ZERO : SwimMath.flat(creature.position().subtract(Vec3.atCenterOf(waterEdgePos)));
        // With no edge, or when sitting right on it, heads straight back.
        return away.lengthSqr() < 1e-8 ? Vec3.directionFromRotation(0f, creature.getYRot() + 180f) : away;
    }

    /**
     * Splash particles at the surface, only when the point is close to it.
     */
    private void splash(Vec3 at, int count, double spread) {
        // Particles spawn at surface height, not at the given point.
        if (creature.level() instanceof ServerLevel server && Math.abs(at.y - surfaceY) <= 1.5) {
            server.sendParticles(ParticleTypes.SPLASH, at.x, surfaceY, at.z, count, spread, 0.1, spread, 0.2);
        }
    }

    private void bubbles() {
        if (creature.level() instanceof ServerLevel server) {
            Vec3 at = creature.position();
            server.sendParticles(ParticleTypes.BUBBLE, at.x, at.y + 0.3, at.z, 3, creature.getBbWidth(), 0.3, creature.getBbWidth(), 0.05);
        }
    }

    private void jawBubbles() {
        if (creature.level() instanceof ServerLevel server) {
            Vec3 at = creature.jawPosition();
            server.sendParticles(ParticleTypes.BUBBLE, at.x, at.y, at.z, 4, 0.4, 0.4, 0.4, 0.05);
        }
    }

    /**
     * Point below the edge to strike from, set back by the head's reach if that spot is water.
     */
    private Vec3 strikePoint(LivingEntity prey) {
        Vec3 atEdge = new Vec3(waterEdgePos.getX() + 0.5, surfaceY - strikeDepth(), waterEdgePos.getZ() + 0.5);
        Vec3 away = new Vec3(atEdge.x - prey.getX(), 0, atEdge.z - prey.getZ());
        if (away.lengthSqr() < 1e-4) return atEdge;
        // Set back by the head's reach plus 0.3, so the head rather than the body ends up under
        // the edge. If that spot is not water, or the prey stands right above the edge, the edge
        // point itself is used.
        Vec3 back = atEdge.add(away.normalize().scale(creature.headReach() + 0.3));
        return creature.level().getFluidState(BlockPos.containing(back)).is(FluidTags.WATER) ? back : atEdge;
    }

    private void setKinematicMotion(boolean on) {
        if (creature.getMoveControl() instanceof PanthalassaSwimMoveControl swim) {
            swim.setKinematicMotion(on);
        }
    }

    private void setPhase(Phase next) {
        phase = next;
        phaseTicks = 0;
        // every phase but the pathed ones is hand-steered
        if (next != Phase.CHARGE && next != Phase.POSITION) {
            setKinematicMotion(true);
        }
    }

    /**
     * Looks for a lane along the submerged wall below the prey and stores the best one. Returns
     * false when the prey is not standing at a suitable edge or no lane is clear.
     */
    private boolean planWallRun(LivingEntity target) {
        Entity base = target.getRootVehicle();
        // Prey in water, or riding a PanthalassaCreature, is never run at. The root vehicle is
        // tested, so a mounted prey is judged by its mount.
        if (target.isInWater() || base.isInWater() || base instanceof PanthalassaCreature) return false;
        BlockPos edge = PanthalassaCreature.waterEdgeNear(target, creature.position());
        if (edge == null) return false;
        double surface = edge.getY() + 1.0;
        // The prey must stand between half a block below the water surface and wallMaxPreyHeight
        // above it.
        if (base.getY() > surface + settings.wallMaxPreyHeight || base.getY() < surface - 0.5) return false;
        // The lane's distance from the wall face is half the body width plus half a block, at
        // least 1. A 3-wide body gives 2.0.
        double laneOffset = Math.max(1.0, creature.getBbWidth() * 0.5 + 0.5);
        // The run is the body length, but never under 8 blocks.
        double length = Math.max(8.0, creature.getSwimProfile().bodyLength(creature.getScale()));
        Vec3 heading = Vec3.directionFromRotation(0f, creature.getYRot());
        Vec3 bestStart = null;
        Vec3 bestDir = null;
        Vec3 bestFace = null;
        Vec3 bestOut = null;
        double bestScore = Double.MAX_VALUE;
        // Only the four axis directions are tried as the way out from the prey to the water.
        for (Vec3 out : new Vec3[]{new Vec3(1, 0, 0), new Vec3(-1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 0, -1)}) {
            Vec3 face = wallFaceToward(base, out, edge.getY(), surface);
            if (face == null) continue;
            // Distance from the prey to the wall face along out. More than half a block behind the
            // prey, or beyond wallMaxPreyDistance, rejects that side.
            double inland = new Vec3(face.x - base.getX(), 0, face.z - base.getZ()).dot(out);
            if (inland < -0.5 || inland > settings.wallMaxPreyDistance) continue;
            // Horizontal perpendicular of out; both senses along the wall are tried below.
            Vec3 along = new Vec3(-out.z, 0, out.x);
            for (int sign = -1; sign <= 1; sign += 2) {
                Vec3 dir = along.scale(sign);
                if (!wallRunClear(face, out, dir, laneOffset, length, edge.getY())) continue;
                // The lane start is laneOffset off the face and runLength back, so the run ends
                // level with the prey.
                Vec3 start = face.add(out.scale(laneOffset)).subtract(dir.scale(length));
                // The nearest start wins, with a penalty of half a run length at 90 degrees off
                // the current heading, rising to a full length when facing the opposite way.
                double score = start.distanceTo(creature.position()) + (1.0 - heading.dot(dir)) * length * 0.5;
                // stick with the lane already being lined up for
                if (keepRunDir && dir.equals(runDir) && out.equals(wallOut)) score -= 1000.0;
                if (score < bestScore) {
                    bestScore = score;
                    bestStart = start;
                    bestDir = dir;
                    bestFace = face;
                    bestOut = out;
                }
            }
        }
        if (bestStart == null) return false;
        waterEdgePos = edge;
        wallFace = bestFace;
        wallOut = bestOut;
        runDir = bestDir;
        runLength = length;
        // Keeps the pivot, not the feet, 0.4 below the surface during the run.
        runY = surface - 0.4 - (creature.pivotPosition().y - creature.getY());
        runStart = new Vec3(bestStart.x, runY, bestStart.z);
        return true;
    }

    /**
     * Steps from the prey in direction {@code out} to the first water block and returns the face
     * of the wall there, or null if there is no water close enough.
     */
    private Vec3 wallFaceToward(Entity base, Vec3 out, int waterY, double surface) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // With the default wallMaxPreyDistance of 1.5, this checks steps 0 to 3 from the prey.
        for (int i = 0; i <= Mth.ceil(settings.wallMaxPreyDistance) + 1; i++) {
            pos.set(Mth.floor(base.getX() + out.x * i), waterY, Mth.floor(base.getZ() + out.z * i));
            if (!creature.level().getFluidState(pos).is(FluidTags.WATER)) continue;
            // The face lies on the water block's border nearest the prey. Along the other axis the
            // prey's own coordinate is kept.
            double faceX = out.x > 0 ? pos.getX() : out.x < 0 ? pos.getX() + 1.0 : base.getX();
            double faceZ = out.z > 0 ? pos.getZ() : out.z < 0 ? pos.getZ() + 1.0 : base.getZ();
            return new Vec3(faceX, surface, faceZ);
        }
        return null;
    }

    /**
     * Whether the wall is solid land and the water beside it deep enough over the whole run.
     */
    private boolean wallRunClear(Vec3 face, Vec3 out, Vec3 dir, double laneOffset, double length, int waterY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int k = 0; k <= Mth.ceil(length); k++) {
            Vec3 at = face.subtract(dir.scale(k));
            // Half a block towards the prey must be solid land that is not water, otherwise the
            // lane does not run along a wall.
            Vec3 land = at.subtract(out.scale(0.5));
            pos.set(Mth.floor(land.x), waterY, Mth.floor(land.z));
            if (creature.level().getFluidState(pos).is(FluidTags.WATER) || creature.level().getBlockState(pos).getCollisionShape(creature.level(), pos).isEmpty()) {
                return false;
            }
            // The water half a block off the wall and the water at the lane offset must both be at
            // least wallMinDepth deep.
            if (waterDepthAt(at.add(out.scale(0.5)), waterY) < settings.wallMinDepth || waterDepthAt(at.add(out.scale(laneOffset)), waterY) < settings.wallMinDepth) {
                return false;
            }
        }
        return true;
    }

    private int waterDepthAt(Vec3 at, int waterY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.floor(at.x), waterY, Mth.floor(at.z));
        int depth = 0;
        // Counting stops at wallMinDepth, which is all the depth check in wallRunClear needs.
        while (depth < settings.wallMinDepth && creature.level().getFluidState(pos).is(FluidTags.WATER)) {
            depth++;
            pos.move(0, -1, 0);
        }
        return depth;
    }

    /**
     * Swims to the start of the lane, swinging out first when coming from the wrong side, and
     * starts the run once lined up.
     */
    private void tickPosition(LivingEntity target) {
        if (target == null) return;
        // Replans every 20 ticks. The first replan falls on the 20th tick, because phaseTicks
        // starts each phase at 1.
        if (phaseTicks % 20 == 0) {
            Vec3 previousDir = runDir;
            if (!planWallRun(target)) {
                goalFinished = true;
                return;
            }
            if (!runDir.equals(previousDir)) followingLane = false;
        }
        Vec3 rel = creature.position().subtract(runStart);
        // These are lane coordinates. along is measured forward from runStart along runDir, and
        // lateral outwards from the wall.
        double along = rel.x * runDir.x + rel.z * runDir.z;
        double lateral = rel.x * wallOut.x + rel.z * wallOut.z;
        float headingError = Mth.wrapDegrees(SwimMath.yawOf(runDir) - creature.getYRot());
        collisionTicks = creature.horizontalCollision ? collisionTicks + 1 : 0;
        // A second of steady collision ends the attempt.
        if (collisionTicks > 20) {
            goalFinished = true;
            return;
        }
        double lead = Math.max(6.0, Math.max(runLength * 0.5, approachRadius));
        // Join window: from 1.5 leads behind the start to half the run past it, from 1 block
        // towards the wall to 5 blocks off it, and heading within RUN_JOIN_ANGLE.
        if (along > -lead * 1.5 && along < runLength * 0.5 && lateral > -1.0 && lateral < 5.0 && Math.abs(headingError) < RUN_JOIN_ANGLE) {
            // Distance left to the prey's end of the lane, used for the run timeout.
            runDistance = runLength - along;
            startRun();
            return;
        }
        // Hysteresis keeps the mode from flickering. Lane following starts only once more than two
        // turn radii behind the start. It stops when closer than one radius, unless still behind
        // the start and heading within 60 degrees.
        if (!followingLane && along < -2.0 * approachRadius) {
            followingLane = true;
        } else if (followingLane && along > -approachRadius && !(along < 0.0 && Math.abs(headingError) < 60f)) {
            followingLane = false;
        }
        // Following aims two radii ahead along the lane and APPROACH_MARGIN off the wall. Swinging
        // out aims three radii behind the start and two radii plus 2 out, leaving room to turn in.
        // With a radius of 6 that is 18 back and 14 out.
        Vec3 goal = followingLane
                ? runStart.add(runDir.scale(along + 2.0 * approachRadius)).add(wallOut.scale(APPROACH_MARGIN))
                : runStart.subtract(runDir.scale(3.0 * approachRadius)).add(wallOut.scale(2.0 * approachRadius + 2.0));
        if (DebugHooks.get().active()) {
            positionNote = String.format(Locale.ROOT, " %s, along %.1f, out %.1f, heading off %.0f", followingLane ? "lane" : "swing out", along, lateral, headingError);
        }
        // Steering goes straight to the move control each tick, so pathing is stopped and
        // kinematic motion turned off.
        creature.getNavigation().stop();
        setKinematicMotion(false);
        creature.getMoveControl().setWantedPosition(goal.x, runY, goal.z, settings.chargeSpeed);
        creature.setSwimBoost(settings.chargeBoost, 2);
    }

    private void startRun() {
        creature.getNavigation().stop();
        setKinematicMotion(true);
        // Run speed starts from the current horizontal speed rather than from zero.
        wallSpeed = creature.getDeltaMovement().horizontalDistance();
        jawsStarted = false;
        wallRoll = 0f;
        // roll so the belly turns away from the wall
        Vector3f belly = SwimMath.rootRotation(SwimMath.yawOf(runDir), 0f, 90f).transform(new Vector3f(0f, -1f, 0f));
        // The sign comes from where a 90 degree roll around the run heading would put the belly
        // relative to the wall.
        rollSign = belly.x * -wallOut.x + belly.z * -wallOut.z > 0 ? 1f : -1f;
        creature.setDeathRollAngle(0f);
        creature.setAttackState(PanthalassaCreature.STATE_WALL_RUN);
        setPhase(Phase.RUN);
    }

    private void tickRun(LivingEntity target) {
        if (target == null) return;
        Entity base = target.getRootVehicle();
        double topSpeed = settings.wallRunSpeed * creature.sizeSpeedFactor();
        wallSpeed = Math.min(topSpeed, wallSpeed + RUN_ACCELERATION * creature.sizeSpeedFactor());
        Vec3 head = creature.headPosition();
        double ahead = base.position().subtract(head).dot(runDir);
        // Time to the prey uses the mean of current and top speed, floored at 0.05 so a zero speed
        // cannot blow up the estimate. At 10 blocks ahead, speed 0.5 and top speed 0.75, that is
        // 10 / 0.625 = 16 ticks.
        double ticksToPrey = ahead / Math.max((wallSpeed + topSpeed) * 0.5, 0.05);
        double laneOffset = Math.max(1.0, creature.getBbWidth() * 0.5 + 0.5);
        double offWall = creature.position().subtract(wallFace).dot(wallOut);
        // Pulls back towards laneOffset from the wall face at 0.3 of the error, at most 0.3 per
        // tick. Height is held the same way, at most 0.2 per tick.
        Vec3 sideways = wallOut.scale(Mth.clamp((laneOffset - offWall) * 0.3, -0.3, 0.3));
        double up = Mth.clamp((runY - creature.getY()) * 0.3, -0.2, 0.2);
        float yaw = creature.getYRot() + Mth.clamp(Mth.wrapDegrees(SwimMath.yawOf(runDir) - creature.getYRot()), -RUN_TURN_RATE, RUN_TURN_RATE);
        Vec3 velocity = Vec3.directionFromRotation(0f, yaw).scale(wallSpeed).add(sideways).add(0, up, 0);
        creature.setDeltaMovement(velocity);
        creature.snapRotation(yaw, 0f);
        // At 15 degrees per tick the roll reaches 90 degrees in 6 ticks, within the 7-tick lead.
        if (ticksToPrey <= WALL_ROLL_LEAD) {
            wallRoll = Math.min(90f, wallRoll + WALL_ROLL_RATE);
            creature.setDeathRollAngle(rollSign * wallRoll);
        }
        // start the jaw animation early enough that it shuts at the prey
        if (!jawsStarted && ticksToPrey <= BiteTiming.jawShutTicks(creature.creatureId())) {
            creature.triggerAttackAnimation();
            jawsStarted = true;
        }
        splash(head, 2, 0.4);
        // The head is level with the prey, within half a block along the lane. It bites or misses
        // now and never runs past.
        if (ahead <= 0.5) {
            double inland = new Vec3(wallFace.x - base.getX(), 0, wallFace.z - base.getZ()).dot(wallOut);
            // The prey is checked again at bite time, with half a block of extra leeway on
            // distance and height.
            boolean onEdge = !target.isInWater() && inland > -0.5 && inland <= settings.wallMaxPreyDistance + 0.5
                    && base.getY() <= wallFace.y + settings.wallMaxPreyHeight + 0.5;
            double reach = laneOffset + settings.wallMaxPreyDistance + 1.0;
            if (onEdge && Math.abs(base.position().subtract(head).dot(wallOut)) <= reach) {
                seizeTarget(target);
            } else {
                missTarget();
            }
            return;
        }
        boolean preyGone = target.isInWater() || base.isInWater();
        // Timeout is the time to cover runDistance at top speed plus 40 ticks, for example 12 /
        // 0.75 + 40 = 56.
        if (preyGone || creature.horizontalCollision || phaseTicks > runDistance / Math.max(topSpeed, 0.05) + 40.0) {
            missTarget();
        }
    }

    /**
     * Banks away from the wall while unrolling, then hauls the prey or ends the attack.
     */
    private void tickPeel() {
        float progress = Math.min(1f, phaseTicks / (float) PEEL_TICKS);
        float peelAngle = PEEL_TURN * Mth.DEG_TO_RAD;
        // About 0.34 along the run and 0.94 away from the wall.
        Vec3 awayDir = runDir.scale(Mth.cos(peelAngle)).add(wallOut.scale(Mth.sin(peelAngle)));
        float yaw = creature.getYRot() + Mth.clamp(Mth.wrapDegrees(SwimMath.yawOf(awayDir) - creature.getYRot()), -8f, 8f);
        double speed = Mth.lerp(progress, settings.wallRunSpeed, settings.haulSpeed) * creature.sizeSpeedFactor();
        Vec3 flat = Vec3.directionFromRotation(0f, yaw).scale(speed);
        double down = -0.06 * ease(progress);
        // Sinks up to 0.06 per tick as the peel progresses, and faster while above runY.
        Vec3 velocity = new Vec3(flat.x, Math.min(down, (runY - creature.getY()) * 0.3), flat.z);
        creature.setDeltaMovement(velocity);
        creature.snapRotation(yaw, Mth.clamp(SwimMath.pitchOf(velocity), 0f, 10f));
        creature.setDeathRollAngle(rollSign * wallRoll * (1f - ease(progress)));
        if (phaseTicks < PEEL_TICKS) return;
        creature.setDeathRollAngle(0f);
        // Only a seized prey moves on to the kill script. After a miss the goal ends here.
        if (heldEntity != null) {
            waypoint = null;
            firstWaypoint = true;
            setPhase(Phase.HAUL);
        } else {
            creature.setAttackState(PanthalassaCreature.STATE_NONE);
            goalFinished = true;
        }
    }

    /**
     * Run direction along the wall, horizontal.
     */
    private Vec3 runDir = Vec3.ZERO;
    /**
     * Unit vector off the wall (away from the prey's side), horizontal.
     */
    private Vec3 wallOut = Vec3.ZERO;
    private Vec3 wallFace = Vec3.ZERO;
    private Vec3 runStart = Vec3.ZERO;
    /**
     * Height the creature keeps during the run.
     */
    private double runY;
    private boolean keepRunDir;
    private double wallSpeed;
    private float wallRoll;
    /**
     * +1 or -1: which way the body rolls onto its side.
     */
    private float rollSign;
    /**
     * Whether the creature is following the lane rather than swinging out to come around.
     */
    private boolean followingLane;
    /**
     * Turn radius at run speed, used to space the approach.
     */
    private double approachRadius;
    /**
     * Length of the planned run along the wall.
     */
    private double runLength;

    /**
     * Attack variants: whether the species works at the surface, whether it attacks with a run
     * along the wall, and its kill sequence.
     */
    public enum Type {
        /**
         * PLIOSAUR's script runs 142 ticks with 3 bites, at the end of the roll and mid each
         * shake. PLESIOSAUR's runs 210 ticks with 6 bites, one per shake and per dunk. SHARK's
         * runs 134 ticks with 3 bites. Pauses never bite.
         */
        PLIOSAUR(false, false,
                roll(), pause(24), shake(32), pause(14), shake(32)),
        PLESIOSAUR(true, false, pause(16),
                shake(30), dunk(28), pause(10), shake(30), dunk(28), pause(10), shake(30), dunk(28)),
        SHARK(false, true,
                pause(10), shake(32), pause(14), shake(32), pause(14), shake(32));
        private final boolean atSurface;
        private final boolean wallRun;
        private final Step[] steps;

        Type(boolean atSurface, boolean wallRun, Step... steps) {
            this.atSurface = atSurface;
            this.wallRun = wallRun;
            this.steps = steps;
        }
    }

    /**
     * Tunables for the attack; adjustable through {@link #configure}.
     */
    public static class Settings {
        public double maxStartDistance = 24.0;
        /**
         * Prey moving faster than this is not attacked.
         */
        public double maxPreySpeed = 0.25;
        /**
         * Ticks the same prey may stay unattackable before it is abandoned.
         */
        public int giveUpTicks = 100;
        /**
         * Ticks an abandoned prey is ignored.
         */
        public int ignoreTicks = 400;
        public double chargeSpeed = 1.8;
        public float chargeBoost = 1.6f;
        public double lungeSpeed = 0.8;
        public double haulSpeed = 0.42;
        public float shakeYaw = 40f;
        public float shakePeriod = 14f;
        /**
         * Multiplier on attack damage for each bite of the kill sequence.
         */
        public float biteMultiplier = 3f;
        public int cooldownTicks = 600;
        public float strikeNeck = -0.4f;
        public float dunkedNeck = -1.2f;
        public double wallRunSpeed = 0.75;
        public int wallMinDepth = 5;
        public double wallMaxPreyDistance = 1.5;
        public double wallMaxPreyHeight = 1.5;

        /**
         * Applies the changes in place and returns the same instance.
         */
        public Settings configure(Consumer<Settings> changes) {
            changes.accept(this);
            return this;
        }
    }
}

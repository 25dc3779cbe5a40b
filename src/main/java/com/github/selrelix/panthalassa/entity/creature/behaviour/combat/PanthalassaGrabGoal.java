package com.github.selrelix.panthalassa.entity.creature.behaviour.combat;

import com.github.selrelix.panthalassa.DebugHooks;
import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaSwimMoveControl;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMath;

import java.util.EnumSet;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * The grab: charge the prey, and the instant the head is on it, clamp on and hold it in the jaws,
 * squeezing at intervals. Prey that dies in the hold is carried for a moment; prey still alive when
 * the hold runs out is let go. Taking enough damage while holding also breaks the grip.
 */
public class PanthalassaGrabGoal extends Goal {

    public static class Settings {

        /** Swim speed during the approach. */
        public double approachSpeed = 1.6;
        /**
         * Applied on every approach tick through setSwimBoost(approachBoost, 2).
         */
        public float approachBoost = 1.4f;
        /** Distance at which the strike fires. */
        public double strikeRange = 4.0;
        /** Maximum angle (degrees) between heading and prey for the strike to fire. */
        public float strikeFacing = 40f;
        /** Speed of the bite itself. */
        public double strikeSpeed = 0.55;
        /** Turn rate while tracking the prey down (degrees/tick) — the strike bends, it doesn't snap. */
        public float strikeTurn = 20f;
        /** The strike must connect within this many ticks or it's whiffed and recovery begins. */
        public int strikeTicks = 16;
        /** Hold phase: maximum time spent keeping the prey, in ticks. */
        public int holdTicks = 100;
        /** Crushing damage interval while holding (ticks). */
        public int squeezeInterval = 20;
        /** Damage taken that breaks the grip and ends the hold. */
        public float releaseAfterDamage = 20f;
        /** Cooldown after a completed catch (ticks). */
        public int cooldown = 600;
        /** Cooldown after a whiffed strike (ticks). */
        public int missCooldown = 60;

        /**
         * Returns this so settings can be adjusted inline where the goal is built.
         */
        public Settings configure(Consumer<Settings> changes) {
            changes.accept(this);
            return this;
        }
    }

    private enum Phase {
        /** Swimming after the prey until the head can strike. */
        APPROACH,
        /** The bite: the head drives onto the prey; mouth on it, the prey is grabbed. */
        STRIKE,
        /** Holding and squeezing the prey. */
        HOLD,
        /** Carrying the dead prey, sinking while there is water below. */
        CARRY,
        /** Post-hold: drifting forward and levelling out. */
        RECOVER
    }

    private final PanthalassaCreature creature;
    private final Settings settings;

    private Phase phase = Phase.APPROACH;
    private int phaseTicks;
    /** Repath budget during the approach (ticks). */
    private int repath;
    private float healthAtGrab;
    private LivingEntity held;
    /** Heading of the bite (STRIKE); turned towards the prey at the strike turn rate. */
    private Vec3 direction = Vec3.ZERO;
    private boolean struck;
    private boolean missed;

    public PanthalassaGrabGoal(PanthalassaCreature creature, Settings settings) {
        this.creature = creature;
        this.settings = settings;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Only grabs when both the creature and its prey are in water.
        final var prey = this.creature.getTarget();
        return prey != null
                && prey.isAlive()
                && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(prey)
                && this.creature.isGrabReady()
                && this.creature.isInWater()
                && !this.creature.isVehicle()
                && prey.isInWater()
                && !prey.isPassenger();
    }

    @Override
    public boolean canContinueToUse() {
        final var prey = this.creature.getTarget();
        return switch (this.phase) {
            case APPROACH -> prey != null
                    && prey.isAlive()
                    && prey.isInWater()
                    && !prey.isPassenger()
                    && this.creature.isInWater()
                    && this.phaseTicks < 200;
            // Unlike the approach, the strike no longer requires either side to be in water.
            case STRIKE -> prey != null
                    && prey.isAlive()
                    && !prey.isPassenger();
            // Dying or leaving the creature's back at any other time ends the goal at once,
            // through stop.
            case HOLD -> this.held != null
                    && this.held.isAlive()
                    && this.held.getVehicle() == this.creature;
            // CARRY lasts at most 30 ticks and RECOVER 20, after which the goal ends.
            case CARRY -> this.phaseTicks < 30;
            case RECOVER -> this.phaseTicks < 20;
        };
    }

    @Override
    public void start() {
        this.phase = Phase.APPROACH;
        this.phaseTicks = 0;
        this.repath = 0;
        this.held = null;
        this.struck = false;
        this.missed = false;
        this.creature.setAggressive(true);
        if (this.creature.getMoveControl() instanceof PanthalassaSwimMoveControl move) {
            move.setAttackMode(0.6f, false);
        }
    }

    @Override
    public void stop() {
        // Only dismounts when something is riding, so ending before a grab leaves passengers
        // alone.
        if (this.creature.isVehicle()) {
            this.creature.releasePrey();
        }
        if (this.held != null) {
            PreyHold.finish(this.held);
        }
        // Read before held is cleared and after the prey was released, so a prey that died while
        // held still reaches onPreyKilled.
        final boolean killed = this.held != null && !this.held.isAlive();
        this.creature.setAttackState(PanthalassaCreature.STATE_NONE);
        DebugHooks.get().attackLabel(this.creature, null);
        this.creature.setAggressive(false);
        this.creature.getNavigation().stop();
        if (this.creature.getMoveControl() instanceof PanthalassaSwimMoveControl move) {
            move.setKinematicMotion(false);
            move.clearAttackMode();
            move.handOver(0.0f);
        }
        // A miss takes precedence. struck is set as soon as the strike fires, so a whiffed or
        // failed bite gets the short missCooldown. A goal that ends during the approach starts no
        // cooldown at all.
        if (this.missed) {
            this.creature.startGrabCooldown(this.settings.missCooldown);
        } else if (this.struck) {
            this.creature.startGrabCooldown(this.settings.cooldown);
        }
        if (killed) {
            this.creature.onPreyKilled(this.held);
        }
        this.held = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        this.phaseTicks++;
        final var prey = this.creature.getTarget();
        switch (this.phase) {
            case APPROACH -> this.tickApproach(prey);
            case STRIKE -> this.tickStrike(prey);
            case HOLD -> this.tickHold();
            case CARRY -> this.tickCarry();
            case RECOVER -> this.tickRecover();
        }
        if (DebugHooks.get().active()) {
            DebugHooks.get().attackLabel(this.creature, "grab " + this.phase.name().toLowerCase(Locale.ROOT));
        }
    }

    private void tickApproach(LivingEntity prey) {
        if (prey == null) {
            return; // canContinueToUse ends the goal next tick
        }
        final var preyCentre = PanthalassaCreature.centreOf(prey);
        final var head = this.creature.headPosition();
        final var toPrey = preyCentre.subtract(head);
        final var forward = SwimMath.forward(this.creature.getYRot(), this.creature.getXRot());
        final double distance = toPrey.length();
        // Guards the divide by distance. The clamp keeps rounding from pushing the dot product
        // outside acos's range.
        final double facingDegrees = distance < 1.0E-4
                ? 0.0
                : Math.toDegrees(Math.acos(Mth.clamp(
                        forward.dot(toPrey.scale(1.0 / distance)), -1.0, 1.0)));

        if (distance < this.settings.strikeRange && facingDegrees < this.settings.strikeFacing) {
            this.creature.getNavigation().stop();
            // The bite starts from the current heading and bends from there rather than snapping
            // onto the prey.
            this.direction = forward;
            this.struck = true;
            this.creature.triggerGrabAnimation();
            this.setPhase(Phase.STRIKE);
            return;
        }

        // repath starts at 0, so the first approach tick paths immediately, then every 10 ticks
        // after.
        if (--this.repath <= 0) {
            this.creature.getNavigation().moveTo(preyCentre.x, preyCentre.y, preyCentre.z, this.settings.approachSpeed);
            this.repath = 10;
        }
        this.creature.setSwimBoost(this.settings.approachBoost, 2);
    }

    private void tickStrike(LivingEntity prey) {
        if (prey == null) {
            return;
        }
        final var preyCentre = PanthalassaCreature.centreOf(prey);
        // Connects if the jaw is within 1.2 of the prey centre, or the head is inside the prey's
        // box grown by 0.6.
        final boolean connects = this.creature.jawPosition().distanceTo(preyCentre) < 1.2
                || prey.getBoundingBox().inflate(0.6).contains(this.creature.headPosition());
        if (connects) {
            this.seize(prey);
            return;
        }
        // The connection check comes first, so contact is still possible on tick strikeTicks + 1
        // (17 with defaults) before this counts as a miss.
        if (this.phaseTicks > this.settings.strikeTicks) {
            this.missed = true;
            this.setPhase(Phase.RECOVER);
            return;
        }

        // Tracking the prey down: the head turns towards it at a capped rate — a bite that
        // tilts to follow, but can miss if the prey outruns it.
        final var pivot = this.creature.pivotPosition();
        // Turning is measured from the pivot rather than the jaw. Pitch is capped at ±60° so the
        // bite can't go vertical.
        this.direction = SwimMath.turnTowards(this.direction, preyCentre.subtract(pivot), this.settings.strikeTurn);
        this.creature.snapRotation(
                SwimMath.yawOf(this.direction),
                Mth.clamp(SwimMath.pitchOf(this.direction), -60.0f, 60.0f));

        // Move the jaws straight at the prey centre, never overshooting it.
        final Vec3 jaw = this.creature.jawPosition();
        final Vec3 toGo = preyCentre.subtract(jaw);
        final double distance = toGo.length();
        // The step is capped at the remaining distance so the jaw never passes the prey centre.
        // For example, with speed 0.55 × factor 1 and 0.3 to go, it moves 0.3.
        final double step = Math.min(this.settings.strikeSpeed * this.creature.sizeSpeedFactor(), distance);
        final Vec3 velocity = distance < 1.0E-4 ? Vec3.ZERO : toGo.scale(step / distance);
        this.creature.setDeltaMovement(velocity);
    }

    private void seize(LivingEntity prey) {
        PreyHold.protect(prey, this.creature);
        // If riding fails, the protection is undone and the attempt counts as a miss.
        if (prey.startRiding(this.creature, true)) {
            this.held = prey;
            // Baseline for the grip-breaking damage. For example, at 80 health with
            // releaseAfterDamage 20, the grip breaks at 60 or below.
            this.healthAtGrab = this.creature.getHealth();
            this.creature.setAttackState(PanthalassaCreature.STATE_GRABBING);
            this.creature.swing(InteractionHand.MAIN_HAND);
            this.creature.doHurtTarget(prey);
            this.bubbles(12);
            this.setPhase(Phase.HOLD);
        } else {
            PreyHold.finish(prey);
            this.missed = true;
            this.setPhase(Phase.RECOVER);
        }
    }

    private void tickHold() {
        if (this.healthAtGrab - this.creature.getHealth() >= this.settings.releaseAfterDamage) {
            this.letGo();
            return;
        }
        // Holding: drift back a little, and sink while there is water below.
        final Vec3 backward = SwimMath.flat(SwimMath.forward(this.creature.getYRot(), 0.0f))
                .scale(-0.03 * this.creature.sizeSpeedFactor());
        // Sinks only while the block three below is water.
        final double sink = this.roomBelow() ? -0.04 * this.creature.sizeSpeedFactor() : 0.0;
        this.creature.setDeltaMovement(backward.x, sink, backward.z);
        this.levelOut(3.0f);

        // phaseTicks is reset to 0 on entering HOLD, so with defaults the squeezes land on ticks
        // 20, 40, 60, 80 and 100. The squeeze on tick 100 runs before the hold-ends check below,
        // so a kill on that tick leads to CARRY.
        if (this.phaseTicks % this.settings.squeezeInterval == 0) {
            this.creature.swing(InteractionHand.MAIN_HAND);
            this.creature.doHurtTarget(this.held);
            this.bubbles(6);
        }
        // PreyHold.finish runs before the release or carry. stop calls it again for any prey still
        // held.
        if (this.phaseTicks >= this.settings.holdTicks) {
            PreyHold.finish(this.held);
            if (this.held.isAlive()) {
                this.letGo();
            } else {
                this.setPhase(Phase.CARRY);
            }
        }
    }

    private void tickCarry() {
        // Stay in place horizontally and sink slowly while there is water below.
        final double sink = this.roomBelow() ? -0.02 * this.creature.sizeSpeedFactor() : 0.0;
        this.creature.setDeltaMovement(0.0, sink, 0.0);
        this.levelOut(3.0f);
        // Carrying ends early once the prey is off the creature's back or removed.
        if (!this.creature.isVehicle() || this.held == null || this.held.isRemoved()) {
            this.creature.setAttackState(PanthalassaCreature.STATE_NONE);
            this.setPhase(Phase.RECOVER);
        }
    }

    private void tickRecover() {
        // Drift forward, away from the fight, until canContinueToUse ends the phase.
        final Vec3 forward = SwimMath.flat(SwimMath.forward(this.creature.getYRot(), 0.0f))
                .scale(0.12 * this.creature.sizeSpeedFactor());
        this.creature.setDeltaMovement(forward.x, 0.0, forward.z);
        this.levelOut(6.0f);
    }

    private void letGo() {
        this.creature.releasePrey();
        this.creature.setAttackState(PanthalassaCreature.STATE_NONE);
        this.setPhase(Phase.RECOVER);
    }

    /** Bleeds body pitch towards the horizontal. */
    private void levelOut(float maxDegrees) {
        this.creature.snapRotation(this.creature.getYRot(), SwimMath.approach(this.creature.getXRot(), 0.0f, maxDegrees));
    }

    /** True when the block three below the creature is water, so there is room to sink. */
    private boolean roomBelow() {
        final var below = this.creature.blockPosition().below(3);
        return this.creature.level().getFluidState(below).is(FluidTags.WATER);
    }

    private void bubbles(int amount) {
        if (this.creature.level() instanceof ServerLevel serverLevel) {
            final Vec3 at = this.creature.jawPosition();
            serverLevel.sendParticles(ParticleTypes.BUBBLE, at.x, at.y, at.z, amount, 0.5, 0.5, 0.5, 0.05);
        }
    }

    private void setPhase(Phase phase) {
        this.phase = phase;
        this.phaseTicks = 0;
        if (this.creature.getMoveControl() instanceof PanthalassaSwimMoveControl move) {
            // Kinematic motion for every phase after the approach.
            move.setKinematicMotion(phase != Phase.APPROACH);
        }
    }
}

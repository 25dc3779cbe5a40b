package com.github.selrelix.panthalassa.entity.creature.behaviour.combat;

import com.github.selrelix.panthalassa.DebugHooks;
import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaSwimMoveControl;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMath;

import java.util.EnumSet;
import java.util.function.Consumer;

import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Pursuit and strike for swimming predators.
 *
 * <ul>
 *   <li>The hunt chases the prey, lunges when it is ahead and in range, and
 *       snaps sideways when it is beside the body.</li>
 *   <li>Strikes are checked against the jaws when they shut, so a bite can
 *       miss.</li>
 *   <li>When the prey falls far behind the heading, the creature turns
 *       around by hand instead of steering.</li>
 *   <li>Lunge range and knockback scale with body length.</li>
 * </ul>
 */
public class PanthalassaHuntGoal extends Goal {

	/** Tunables of the hunt. */
	public static class Settings {
		/** Speed while closing the distance. */
		public double chaseSpeed = 1.7D;
		/** Turn scale handed to the move control's attack mode. */
		public float turnScale = 0.60F;
		/** Lunge range in body lengths, plus two blocks (at least three). */
		public double lungeRangePerBodyLength = 0.8D;
		/** Lunge only when the prey is within this angle of the nose. */
		public float lungeAngle = 55F;
		/** Swim boost during a lunge. */
		public float lungeBoost = 2.6F;
		/** Lunge length cap in ticks. */
		public int lungeTicks = 25;
		/** Forgiveness past the jaws, blocks. */
		public double biteReach = 1.0D;
		/**
		 * Ticks before the next bite may start. Set when the jaws shut, whether the bite hit or
		 * missed.
		 */
		public int biteCooldown = 30;
		/** Prey beside the body triggers a sideways snap within this angle. */
		public float snapAngle = 100F;
		/** Maximum head-shake during the sideways bite, degrees. */
		public float snapSwing = 45F;
		/** Give up the hunt after this many ticks. */
		public int giveUpTicks = 600;
		/** Past this angle between heading and prey, the chase turns
		 *  around by hand instead of steering. */
		public float turnAroundAngle = 110F;
		/** Base knockback; scaled by size ratio (clamped 0.5-1.5) and the
		 *  attacker's knockback attribute. */
		public double knockbackSpeed = 0.30D;
		/** Fraction of the knockback given back to the striker. */
		public double knockbackRecoil = 0.35D;
		/** Degrees per tick the nose swings while turning around. */
		public float turnAroundRate = 8F;
		/** Forward drift during the turn, scaled by the size speed factor. */
		public double turnAroundDrift = 0.12D;

		/** Apply changes to these settings and return them. */
		public Settings configure(Consumer<Settings> changes) {
			changes.accept(this);
			return this;
		}
	}

	/**
	 * CHASE follows a path or steers straight at the prey. LUNGE boosts straight at it. RECOVER
	 * swims on along the heading. TURN rotates the body by hand under kinematic motion.
	 */
	public enum Phase { CHASE, LUNGE, RECOVER, TURN }

	private final PanthalassaCreature creature;
	private final Settings settings;

	private Phase phase = Phase.CHASE;
	private int ticks;
	/** Ticks spent in the current phase. */
	private int phaseTicks;
	/**
	 * Ticks until the next path request. Zero forces one on the next chase tick, because the
	 * counter is pre-decremented.
	 */
	private int repath;
	/**
	 * Counts down every tick in every phase, not only while chasing.
	 */
	private int cooldown;
	/**
	 * Consecutive ticks without line of sight; past 60 the hunt gives up.
	 */
	private int unseenTicks;
	/** Ticks spent close but off the nose; past 30 ticks it pulls back and
	 *  comes around again. */
	private int closeTicks;
	/** Recovery arc: how long to hold it, and how far ahead to aim. */
	private int recoverTicks;
	private double recoverDistance;
	/** Decaying sideways bite swing, in degrees; visual only. */
	private float snapSwing;
	/** Whether navigation found a path; false = steer straight at the prey. */
	private boolean pathFound;
	/** -1/+1: which way the current turn swings the nose. */
	private float turnSign;

	/** Ticks until a pending bite's jaws shut; negative = none pending. */
	private int biteTimer = -1;
	/** Whether prey touched the jaws during the open phase. */
	private boolean biteTouched;
	/** Whether the pending bite is the sideways snap. */
	private boolean biteIsSnap;

	public PanthalassaHuntGoal(PanthalassaCreature creature, Settings settings) {
		this.creature = creature;
		this.settings = settings;
		this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		LivingEntity target = creature.getTarget();
		return target != null
				&& this.valid(target)
				&& !creature.needsToStalk(target);
	}

	@Override
	public boolean canContinueToUse() {
		LivingEntity target = creature.getTarget();
		if (target == null || !this.valid(target) || this.gaveUp()) return false;
		// The hunt continues out to 1.5 times the follow range, compared squared: a range of 32
		// allows 48 blocks.
		double range = creature.getAttributeValue(
				Attributes.FOLLOW_RANGE) * 1.5D;
		return creature.distanceToSqr(target) < range * range;
	}

	private boolean valid(LivingEntity target) {
		if (!target.isAlive() || !EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(target)) return false;
		if (!creature.isInWater() || creature.isVehicle()) return false;
		// The prey counts while it or its vehicle is in water or right above it.
		Entity rootVehicle = target.getRootVehicle();
		return target.isInWater() || rootVehicle.isInWater()
				|| creature.level().getFluidState(rootVehicle.blockPosition().below())
				.is(FluidTags.WATER);
	}

	private boolean gaveUp() {
		return ticks > settings.giveUpTicks || unseenTicks > 60;
	}

	@Override
	public void start() {
		this.setPhase(Phase.CHASE);
		repath = 0;
		ticks = 0;
		unseenTicks = 0;
		closeTicks = 0;
		snapSwing = 0F;
		creature.setAggressive(true);
		creature.alertPack(creature.getTarget());
		this.setAttackMode(false);
	}

	@Override
	public void stop() {
		// Drops any pending bite, so a restarted hunt never lands a stale one.
		biteTimer = -1;
		creature.setAggressive(false);
		DebugHooks.get().huntPhase(creature, null);
		creature.setHeadShake(0F);
		// Hand the move control back to normal steering.
		if (creature.getMoveControl() instanceof PanthalassaSwimMoveControl swim) {
			swim.setKinematicMotion(false);
			swim.clearAttackMode();
		}
		creature.getNavigation().stop();
		// Drop the target once it is dead or the hunt was given up.
		LivingEntity target = creature.getTarget();
		// For any other stop reason, such as range or leaving water, the target is kept.
		if (target != null && (!target.isAlive() || this.gaveUp())) {
			creature.setTarget(null);
		}
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void tick() {
		LivingEntity target = creature.getTarget();
		if (target == null) return;
		ticks++;
		phaseTicks++;

		boolean seen = creature.getSensing().hasLineOfSight(target);
		unseenTicks = seen ? 0 : unseenTicks + 1;

		if (cooldown > 0) cooldown--;

		Vec3 eye = creature.headPosition();
		Vec3 prey = PanthalassaCreature.centreOf(target);
		Vec3 look = SwimMath.forward(creature.getYRot(), creature.getXRot());
		Vec3 toPrey = prey.subtract(eye);
		// Turn decisions measure from the pivot, not from the head.
		Vec3 fromPivot = prey.subtract(creature.pivotPosition());
		double distance = toPrey.length();
		double pivotDistance = fromPivot.length();

		double angle = angleBetween(look, toPrey);
		double pivotAngle = angleBetween(look, fromPivot);

		// The head-shake animation decays back to nothing.
		snapSwing *= 0.75F;
		creature.setHeadShake(Math.abs(snapSwing) < 0.5F ? 0F : snapSwing);

		// A pending bite resolves when the jaws shut; contact at any point
		// during the wind-up counts as a hit for a lunge bite.
		if (biteTimer >= 0) {
			if (this.inReach(eye, target)) biteTouched = true;
			// A timer set to N lands N+1 ticks after startBite. It resolves before the phase
			// switch in every phase, so a snap started in CHASE still lands during RECOVER or
			// TURN.
			if (biteTimer-- <= 0) this.landBite(target, eye, fromPivot, pivotDistance, pivotAngle);
		}

		switch (phase) {
			case CHASE -> {
				this.tickChase(target, eye, fromPivot, distance, angle, pivotDistance, pivotAngle);
			}
			case LUNGE -> {
				this.tickLunge(target, eye, prey);
			}
			case RECOVER -> {
				this.tickRecover(eye, look);
			}
			case TURN -> {
				this.tickTurn(target);
			}
		}
		DebugHooks.get().huntPhase(creature, phase);
		DebugHooks.get().huntState(creature, distance, angle, pivotDistance, pivotAngle, this.lungeRange(), cooldown);
	}

	private void tickChase(
			LivingEntity target, Vec3 eye, Vec3 fromPivot,
			double distance, double angle, double pivotDistance, double pivotAngle) {
		// Prey far behind the heading: turn around by hand.
		if (pivotAngle > settings.turnAroundAngle && pivotDistance > creature.pivotToHead()) {
			// Turning by hand only happens when the prey is beyond the head's distance from the
			// pivot. Nearer prey falls to the flank snap below.
			this.startTurn(fromPivot);
			return;
		}

		if (--repath <= 0) {
			pathFound = creature.getNavigation().moveTo(target, settings.chaseSpeed);
			repath = 10;
		}

		// Steers straight at the prey when no path was found or the path ran out.
		if (!pathFound || creature.getNavigation().isDone()) {
			Vec3 goal = PanthalassaCreature.centreOf(target);
			creature.getMoveControl().setWantedPosition(
					goal.x, goal.y, goal.z, settings.chaseSpeed);
		}
		// Prey beside the body gets a sideways snap; prey ahead and in
		// range gets a lunge.
		boolean flanking = pivotDistance < creature.pivotToHead() * 1.15D
				&& pivotAngle < settings.snapAngle;
		// The snap takes precedence over a lunge and leaves the phase at CHASE. It is skipped when
		// the jaws already reach the prey.
		if (cooldown <= 0 && biteTimer < 0
				&& flanking && !this.inReach(eye, target)) {
			this.startBite(true);
		} else if (cooldown <= 0 && biteTimer < 0
				&& distance < this.lungeRange() && angle < settings.lungeAngle) {
			this.setPhase(Phase.LUNGE);
		}

		// Close but off the nose for too long: pull away and come back
		// around.
		double turnRadius = Math.max(8.0, creature.getSwimProfile()
				.bodyLength(creature.getScale()) * 1.5);
		double body = creature.getSwimProfile().bodyLength(creature.getScale());
		// The count resets whenever the condition breaks, so a pull-away needs 31 consecutive
		// ticks.
		closeTicks = pivotDistance < body * 0.9 && angle > settings.lungeAngle
				? closeTicks + 1 : 0;
		if (closeTicks > 30) {
			closeTicks = 0;
			this.recover(35, turnRadius);
		}
	}

	private void tickLunge(LivingEntity target, Vec3 eye, Vec3 prey) {
		creature.getNavigation().stop();
		creature.getMoveControl().setWantedPosition(prey.x, prey.y, prey.z, 1.0D);
		creature.setSwimBoost(settings.lungeBoost, 2);

		// The phase counter is 1 on the first tick of a phase, because setPhase zeroes it and tick
		// increments it before dispatch.
		if (phaseTicks == 1) this.setAttackMode(true);
		if (biteTimer < 0 && cooldown <= 0) {
			// Start the bite early enough that the jaws shut as the gap
			// closes at the relative speed of the two bodies.
			Vec3 toward = prey.subtract(eye);
			// For example, a distance of 5 with a prey width of 1 and reach 1 gives a gap of 3.5.
			// At 0.5 blocks per tick closing, eta is 7 ticks.
			double gap = Math.max(0D, toward.length()
					- target.getBbWidth() * 0.5D - settings.biteReach);
			Vec3 relative = creature.getDeltaMovement()
					.subtract(target.getDeltaMovement());
			double closing = relative.dot(toward.normalize());
			// The 0.05 floor keeps eta finite and positive when the prey is holding its distance
			// or pulling away.
			double eta = gap / Math.max(closing, 0.05D);
			if (this.inReach(eye, target) || eta <= this.jawShutTicks()) {
				this.startBite(false);
			}
		}
		// A lunge that never started a bite ends in a recovery.
		if (biteTimer < 0 && phaseTicks > settings.lungeTicks) {
			this.recover(20, 8.0);
		}
	}

	/** Swim away along the heading for a while, then chase again. */
	private void recover(int ticks, double distance) {
		recoverTicks = ticks;
		recoverDistance = distance;
		this.setPhase(Phase.RECOVER);
	}

	private void tickRecover(Vec3 eye, Vec3 look) {
		creature.getNavigation().stop();
		// Swim on along the current heading.
		Vec3 leg = eye.add(look.scale(recoverDistance));
		creature.getMoveControl().setWantedPosition(leg.x, leg.y, leg.z, 1.4D);
		if (phaseTicks == 1) this.setAttackMode(false);
		if (phaseTicks > recoverTicks) {
			this.setPhase(Phase.CHASE);
			// Forces a fresh path on the first chase tick.
			repath = 0;
		}
	}

	/** Commit to a turn in the nearer swing direction, switching the move
	 *  control onto kinematic motion first. */
	private void startTurn(Vec3 fromPivot) {
		creature.getNavigation().stop();
		float goalYaw = SwimMath.yawOf(fromPivot);
		float error = Mth.wrapDegrees(
				goalYaw - creature.getYRot());
		// wrapDegrees gives the shorter way round; an error of exactly zero counts as positive.
		turnSign = error < 0F ? -1F : 1F;
		if (creature.getMoveControl()
				instanceof PanthalassaSwimMoveControl swim) {
			// Kinematic motion stays on until tickTurn or stop switches it off.
			swim.setKinematicMotion(true);
		}
		this.setPhase(Phase.TURN);
	}

	/** Drive the body round by hand: heading change capped at the turn
	 *  rate, with a small drift forward. Ends when nose-on, after 60 ticks,
	 *  or when the prey is close to the pivot. */
	private void tickTurn(LivingEntity target) {
		Vec3 fromPivot = PanthalassaCreature.centreOf(target)
				.subtract(creature.pivotPosition());
		float goalYaw = SwimMath.yawOf(fromPivot);
		float error = Mth.wrapDegrees(
				goalYaw - creature.getYRot());

		// Ease in at the start.
		float rate = settings.turnAroundRate;
		// The rate ramps up by 1.5 degrees per tick: 1.5, 3, 4.5, 6, 7.5, then capped at 8 from
		// the sixth tick.
		rate = Math.min(rate, phaseTicks * 1.5F);
		// Past 90 degrees the committed direction is kept. The error's sign flips when it crosses
		// 180, and following it would reverse the swing.
		float step = Math.abs(error) < 90F
				? Mth.clamp(error, -rate, rate)
				: turnSign * rate;
		float yaw = creature.getYRot() + step;
		float pitch = SwimMath.approach(creature.getXRot(),
				Mth.clamp(
						SwimMath.pitchOf(fromPivot), -30F, 30F), 3F);

		// Drift forward along the new heading, scaled by size.
		Vec3 drift = SwimMath.forward(yaw, pitch).scale(
				settings.turnAroundDrift * creature.sizeSpeedFactor());
		// Replaces the velocity entirely, so no prior momentum carries through the turn.
		creature.setDeltaMovement(drift);
		creature.snapRotation(yaw, pitch);

		// Done once roughly nose-on, when the time box runs out, or when
		// the prey is close to the pivot: hand control back.
		if (Math.abs(error) < 25F || phaseTicks > 60
				|| fromPivot.length() < creature.pivotToHead() * 0.5) {
			if (creature.getMoveControl()
					instanceof PanthalassaSwimMoveControl swim) {
				swim.setKinematicMotion(false);
				// Passes the drift speed on so normal steering resumes from it.
				swim.handOver((float) drift.length());
			}
			this.setPhase(Phase.CHASE);
			repath = 0;
		}
	}

	private void setPhase(Phase next) {
		phase = next;
		phaseTicks = 0;
	}

	private void setAttackMode(boolean override) {
		if (creature.getMoveControl() instanceof PanthalassaSwimMoveControl swim) {
			swim.setAttackMode(settings.turnScale, override);
		}
	}

	private double lungeRange() {
		double body = creature.getSwimProfile().bodyLength(creature.getScale());
		// A body of 4 gives 0.8 * 4 + 2 = 5.2 blocks. Bodies under 1.25 get the 3 block floor.
		return Math.max(3.0D, body * settings.lungeRangePerBodyLength + 2.0D);
	}

	private boolean inReach(Vec3 eye, LivingEntity target) {
		// The eye must lie inside the prey's box grown by the reach on every side.
		return target.getBoundingBox().inflate(settings.biteReach).contains(eye);
	}

	private int jawShutTicks() {
		return BiteTiming.jawShutTicks(
				creature.creatureId());
	}

	/** Start the bite: play the attack animation; the jaws shut after
	 *  {@link #jawShutTicks} ticks. */
	private void startBite(boolean snap) {
		creature.triggerAttackAnimation();
		biteTimer = this.jawShutTicks();
		biteTouched = false;
		biteIsSnap = snap;
	}

	/** The jaws shut: check the hit, shake the head for a snap, deal the
	 *  damage, then knock back a surviving creature. */
	private void landBite(LivingEntity target, Vec3 eye, Vec3 fromPivot,
			double pivotDistance, double pivotAngle) {
		biteTimer = -1;
		cooldown = settings.biteCooldown;
		boolean hit;
		if (biteIsSnap) {
			// A snap is accepted out to 1.3 head distances, more than the 1.15 needed to start it.
			hit = pivotDistance < creature.pivotToHead() * 1.3
					&& pivotAngle < settings.snapAngle;
			if (hit) {
				// The snap swings the jaws to the prey's side: shake the
				// head that far off the heading toward it.
				float yaw = creature.getYRot() * Mth.DEG_TO_RAD;
				Vec3 right = new Vec3(
						Mth.cos(yaw), 0,
						Mth.sin(yaw));
				double side = SwimMath
						.flat(fromPivot).dot(right);
				// The sideways component is clamped to 1 to keep asin defined.
				double degrees = Math.toDegrees(Math.asin(
						Math.min(1D, Math.abs(side))));
				snapSwing = (float) (Math.signum(side)
						* Math.min(settings.snapSwing, degrees));
				creature.setHeadShake(snapSwing);
			}
		} else {
			// A lunge bite hits if contact happened at any point during the wind-up, or if the eye
			// is within one extra block of reach when the jaws shut.
			hit = biteTouched || target.getBoundingBox().inflate(
					settings.biteReach + 1D).contains(eye);
		}
		creature.swing(InteractionHand.MAIN_HAND);
		// A rejected hurt skips both the kill hook and the knockback. Only PanthalassaCreature
		// prey is pushed.
		if (hit && creature.doHurtTarget(target)) {
			if (!target.isAlive()) {
				creature.onPreyKilled(target);
			} else if (target instanceof PanthalassaCreature swimmer) {
				this.knockBack(swimmer);
			}
		}
		// A lunge bite ends the lunge with a recovery.
		if (!biteIsSnap && phase == Phase.LUNGE) {
			this.recover(20, 8.0);
		}
	}

	/**
	 * Knockback: the bitten creature is pushed away from our body, scaled by
	 * relative body length and our knockback attribute; we recoil by a
	 * fraction of the push.
	 */
	private void knockBack(PanthalassaCreature swimmer) {
		// Away from our body, flattened; fall back to our heading when the
		// two pivots coincide.
		Vec3 away = SwimMath.flat(
				swimmer.pivotPosition().subtract(creature.pivotPosition()));
		if (away.lengthSqr() < 1.0E-8D) {
			away = SwimMath.flat(
					SwimMath.forward(
							creature.getYRot(), 0F));
		}
		double ours = creature.getSwimProfile().bodyLength(creature.getScale());
		double theirs = swimmer.getSwimProfile().bodyLength(swimmer.getScale());
		// A body of 6 against 3 gives 2, clamped to 1.5. The 0.1 floor keeps a zero length from
		// dividing by zero.
		double ratio = Mth.clamp(ours / Math.max(theirs, 0.1D), 0.5D, 1.5D);
		double power = settings.knockbackSpeed * creature.getAttributeValue(
				Attributes.ATTACK_KNOCKBACK) * ratio;
		// For example, 0.30 * a knockback attribute of 2 * 1.5 gives 0.9, under the 1.2 cap. An
		// attribute of 0 gives no push or recoil.
		power = Math.min(1.2D, power);
		swimmer.setDeltaMovement(swimmer.getDeltaMovement().add(away.scale(power)));
		// Flags the velocity change to be sent to clients.
		swimmer.hurtMarked = true;
		// Recoil: the striker is pushed back by a fraction of the blow.
		creature.setDeltaMovement(creature.getDeltaMovement()
				.subtract(away.scale(power * settings.knockbackRecoil)));
		creature.hurtMarked = true;
	}

	private static double angleBetween(Vec3 look, Vec3 toward) {
		double length = toward.length();
		// Zero-length vectors count as dead ahead.
		if (length < 1.0E-4D) return 0.0D;
		double dot = look.dot(toward.scale(1D / length));
		// Rounding can push the dot product just outside the range -1 to 1, which would make acos
		// return NaN.
		return Math.toDegrees(Math.acos(Mth.clamp(dot, -1D, 1D)));
	}
}

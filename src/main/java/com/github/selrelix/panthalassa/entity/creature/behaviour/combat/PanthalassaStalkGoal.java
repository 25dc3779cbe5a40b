package com.github.selrelix.panthalassa.entity.creature.behaviour.combat;

import com.github.selrelix.panthalassa.DebugHooks;
import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;

import java.util.EnumSet;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Surface-stalking approach: circle prey at the water surface before
 * striking.
 *
 * Two phases: CIRCLE orbits the prey at fin depth below the surface,
 * counting laps swept around the prey's bearing; when enough laps are done,
 * creatures that can breach end the stalk there, others DIVE forward and
 * down for a short while.
 * The stalk aborts when the prey leaves the surface or gets too fast while
 * circling, and ends when the creature is stuck against a wall.
 */
public class PanthalassaStalkGoal extends Goal {

	/**
	 * Tunables of the stalk.
	 */
	public static class Settings {
		/** Prey may be at most this far away to start a stalk. */
		public double maxStartDistance = 32.0D;
		/** Orbit speed while circling. */
		public float circleSpeed = 0.9F;
		/** Minimum laps around the prey before the stalk ends
		 *  (random extra laps are added on top). */
		public double minLaps = 2.0D;
		/**
		 * Extra laps are drawn uniformly below this value, so the defaults give 2 to 3 laps.
		 */
		public double randomLaps = 1.0D;
		/** Degrees the steering point leads the creature's bearing around
		 *  the circle. */
		public float leadDegrees = 30.0F;

		public Settings configure(Consumer<Settings> changes) {
			changes.accept(this);
			return this;
		}
	}

	/**
	 * 1800 ticks over the whole stalk, circling and diving together.
	 */
	private static final int TIMEOUT = 30 * 60;
	/**
	 * Circling stops by TIMEOUT minus this, so a full dive fits before the timeout.
	 */
	private static final int DIVE_TICKS = 40;

	private final PanthalassaCreature creature;
	private final Settings settings;

	private enum Phase { CIRCLE, DIVE }
	private Phase phase = Phase.CIRCLE;
	private int ticks;
	private int phaseTicks;
	private int stuckTicks;
	private double swept;
	private double lapGoal;
	/**
	 * Radians; the creature's bearing seen from the prey.
	 */
	private double lastBearing;
	private double radius;
	/**
	 * +1 or -1: the orbit direction, fixed for the run.
	 */
	private float side;
	private double surfaceY;
	/**
	 * Ends the goal at the next continue check. Only a run that ends done marks the prey stalked;
	 * an abort or timeout does not.
	 */
	private boolean done;

	public PanthalassaStalkGoal(PanthalassaCreature creature, Settings settings) {
		this.creature = creature;
		this.settings = settings;
		this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		LivingEntity target = creature.getTarget();
		if (target == null || !target.isAlive()
				|| !EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(target)) {
			return false;
		}
		if (!creature.isInWater() || creature.isVehicle()) return false;
		if (creature.distanceTo(target) > settings.maxStartDistance) return false;
		return creature.needsToStalk(target);
	}

	@Override
	public boolean canContinueToUse() {
		LivingEntity target = creature.getTarget();
		if (done || target == null || !target.isAlive() || !creature.isInWater()) {
			return false;
		}
		// While circling, abort if the prey leaves the surface or gets too
		// fast. The dive is never aborted.
		if (phase == Phase.CIRCLE) {
			if (!PanthalassaCreature.isAtWaterSurface(target)) return false;
			if (!creature.isTargetSlowerThan(creature.maxStalkPreySpeed())) {
				return false;
			}
		}
		return ticks < TIMEOUT;
	}

	@Override
	public void start() {
		phase = Phase.CIRCLE;
		ticks = 0;
		phaseTicks = 0;
		stuckTicks = 0;
		swept = 0.0D;
		done = false;
		radius = creature.stalkRadius();
		lapGoal = settings.minLaps
				+ creature.getRandom().nextDouble() * settings.randomLaps;
		side = creature.getRandom().nextBoolean() ? 1.0F : -1.0F;
		LivingEntity target = creature.getTarget();
		if (target != null) {
			// Seeding the bearing keeps the first tick from counting a false sweep.
			lastBearing = Math.atan2(creature.getZ() - target.getZ(),
					creature.getX() - target.getX());
			this.refreshSurface(target);
		}
	}

	@Override
	public void stop() {
		LivingEntity target = creature.getTarget();
		if (done && target != null) {
			// Remember that this prey has been stalked.
			creature.markStalked(target);
		}
		DebugHooks.get().attackLabel(creature, null);
		creature.getNavigation().stop();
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
		if (ticks % 20 == 0) this.refreshSurface(target);

		// Steering goes straight to the move control, not through navigation.
		creature.getNavigation().stop();

		// Stuck against a wall: give up this run.
		stuckTicks = creature.horizontalCollision ? stuckTicks + 1 : 0;
		// Over 40 consecutive ticks of wall contact ends the run. It counts as done, so the prey
		// is marked stalked.
		if (stuckTicks > 40) {
			done = true;
			return;
		}

		if (phase == Phase.CIRCLE) {
			this.tickCircle(target);
		} else {
			this.tickDive();
		}
	}

	private void tickCircle(LivingEntity target) {
		double dx = creature.getX() - target.getX();
		double dz = creature.getZ() - target.getZ();
		double bearing = Math.atan2(dz, dx);
		// Wrapping handles the jump in atan2: moving from 179 to -179 degrees counts as 2, not
		// 358.
		double delta = bearing - lastBearing;
		lastBearing = bearing;
		delta = Mth.wrapDegrees(Math.toDegrees(delta));
		// Only sweep laps while roughly on the ring.
		if (Math.abs(Math.sqrt(dx * dx + dz * dz) - radius) < 3.0D) {
			swept += Math.abs(delta) / 360.0D;
		}

		// Steer for a point ahead along the ring, at fin depth below the
		// surface.
		double ahead = bearing + side * Math.toRadians(settings.leadDegrees);
		double x = target.getX() + Math.cos(ahead) * radius;
		double z = target.getZ() + Math.sin(ahead) * radius;
		creature.getMoveControl().setWantedPosition(x, surfaceY - creature.finDepth(),
				z, settings.circleSpeed);

		// Diving switches phase without setting done. The dive then sets it after DIVE_TICKS.
		if (swept >= lapGoal || ticks >= TIMEOUT - DIVE_TICKS) {
			if (creature.canBreach()) {
				// Creatures that can breach end the stalk here instead of
				// diving.
				done = true;
			} else {
				phase = Phase.DIVE;
				phaseTicks = 0;
			}
		}
		DebugHooks dbg = DebugHooks.get();
		if (dbg.active()) dbg.attackLabel(creature,
				String.format(Locale.ROOT, "stalk lap %.1f / %.1f", swept, lapGoal));
	}

	private void tickDive() {
		// Swim forward and down.
		Vec3 look = Vec3.directionFromRotation(
				0F, creature.getYRot());
		Vec3 point = creature.position().add(look.scale(6.0D))
				.add(0, -6.0D, 0);
		creature.getMoveControl().setWantedPosition(point.x, point.y, point.z, 1.2D);
		if (phaseTicks >= DIVE_TICKS) done = true;
		DebugHooks.get().attackLabel(creature, "stalk dive");
	}

	private void refreshSurface(LivingEntity target) {
		var base = target.getVehicle() != null ? target.getVehicle() : target;
		Double water = PanthalassaCreature.waterSurfaceAt(creature.level(),
				base.getX(), base.getY() - 0.3D, base.getZ());
		// With no water surface found, one block above the floored prey height is used.
		surfaceY = water != null ? water : Mth.floor(target.getY()) + 1.0D;
	}
}

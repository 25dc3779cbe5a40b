package com.github.selrelix.panthalassa.entity.creature.behaviour.navigation;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;

import java.util.EnumSet;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Surface idling: patrols a few legs just under the water's surface, raising the neck
 * while there, then rests before patrolling again — sometimes long enough to count as
 * a dive.
 * <p>
 * Waypoints sit at the creature's cruise depth below the surface, over water that is
 * open at the surface and deep enough, and reachable along a clear path.
 */
public class PanthalassaSurfaceCruiseGoal extends Goal {

    /** Everything species-specific about the cruise, tuned per mob via a config block. */
    public static class Settings {

        /** Swim speed along the surface. */
        public double cruiseSpeed = 0.7;
        /** Chance a finished patrol is followed by a long rest (a dive) instead of a short pause. */
        public double diveChance = 0.3;
        /** Neck lift target while at the surface. */
        public float raisedNeck = 1.0f;
        /** Toward-target rate for raising the neck. */
        public float raiseRate = 0.02f;

        public Settings configure(Consumer<Settings> changes) {
            changes.accept(this);
            return this;
        }
    }

    // toward-target rate for lowering the neck again
    private static final float LOWER_RATE = 0.05f;

    private final PanthalassaCreature creature;
    private final Settings settings;
    private Vec3 waypoint;
    // water surface height, sampled where the patrol started
    private double surfaceY;
    private int legsLeft;
    private int legTicks;
    private int stuckTicks;
    /**
     * Value of creature.tickCount before which canUse refuses, giving a rest between patrols.
     */
    private int restUntil;

    public PanthalassaSurfaceCruiseGoal(PanthalassaCreature creature, Settings settings) {
        this.creature = creature;
        this.settings = settings;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // The goal keeps resting until tickCount passes restUntil.
        if (creature.tickCount < this.restUntil || creature.isVehicle()
            || creature.getTarget() != null || !creature.isInWater()) {
            return false;
        }
        // search from just above the feet
        Double surface = PanthalassaCreature.waterSurfaceAt(creature.level(),
            creature.getX(), creature.getY() + 0.1, creature.getZ());
        // The surface is measured upward from the feet. More than 24 blocks above counts as too
        // deep to cruise.
        if (surface == null || surface - creature.getY() > 24.0) {
            return false; // no surface found, or it is too far above
        }
        // Sampled once per patrol; every later waypoint and cruiseFeet use this height.
        this.surfaceY = surface;
        this.waypoint = nextWaypoint();
        return this.waypoint != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.legsLeft > 0 && this.waypoint != null && !creature.isVehicle()
            && creature.getTarget() == null && creature.isInWater();
    }

    @Override
    public void start() {
        // 3 to 6 legs. The first waypoint was already chosen in canUse.
        this.legsLeft = 3 + creature.getRandom().nextInt(4);
        this.legTicks = 0;
        this.stuckTicks = 0;
        creature.getNavigation().stop(); // tick() drives the move control directly
    }

    @Override
    public void stop() {
        creature.setNeckLiftTarget(0, LOWER_RATE);
        // A dive rests 200 to 599 ticks; otherwise the rest is 20 ticks.
        boolean dive = creature.getRandom().nextDouble() < this.settings.diveChance;
        this.restUntil = creature.tickCount
            + (dive ? 200 + creature.getRandom().nextInt(400) : 20);
        this.waypoint = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Needed because tick() steers the move control itself and must run on every tick.
        return true;
    }

    @Override
    public void tick() {
        this.legTicks++;
        // count the ticks spent colliding horizontally
        this.stuckTicks = creature.horizontalCollision ? this.stuckTicks + 1 : 0;
        double horizontal = Math.hypot(this.waypoint.x - creature.getX(),
            this.waypoint.z - creature.getZ());
        // Within 3 blocks horizontally, over 400 ticks on one leg, or over 40 blocked ticks.
        if (horizontal < 3.0 || this.legTicks > 400 || this.stuckTicks > 40) {
            // Reached, stalled, or blocked — move on to the next patrol leg.
            this.legsLeft--;
            this.legTicks = 0;
            this.stuckTicks = 0;
            // With legsLeft at 0, canContinueToUse fails and stop() sets the rest.
            if (this.legsLeft <= 0) {
                return;
            }
            this.waypoint = nextWaypoint();
            if (this.waypoint == null) {
                // No waypoint found means the patrol ends early.
                this.legsLeft = 0;
                return;
            }
        }
        // steer toward the waypoint, which lies at cruise depth
        creature.getMoveControl().setWantedPosition(this.waypoint.x, this.waypoint.y,
            this.waypoint.z, this.settings.cruiseSpeed);
        // the neck only comes up once the creature is actually cruising near the
        // surface — and goes down again whenever it dips
        boolean atSurface = Math.abs(creature.getY() - cruiseFeet()) < 1.0;
        creature.setNeckLiftTarget(atSurface ? this.settings.raisedNeck : 0,
            atSurface ? this.settings.raiseRate : LOWER_RATE);
    }

    private double cruiseFeet() {
        // For example a surface at 63 with a cruise depth of 2 puts the feet at 61.
        return this.surfaceY - creature.surfaceCruiseDepth();
    }

    /** A patrol waypoint 12 to 24 blocks away at cruise depth, mostly ahead, over
     *  surface water and reachable along a clear path; null after 16 failed tries. */
    @Nullable
    private Vec3 nextWaypoint() {
        Vec3 here = creature.position();
        double feet = cruiseFeet();
        // Half the head reach, but at least 3; a head reach of 10 gives 5.
        double margin = Math.max(3.0, creature.headReach() * 0.5);
        for (int attempt = 0; attempt < 16; attempt++) {
            // mostly ahead, sometimes in any direction
            boolean ahead = creature.getRandom().nextFloat() < 0.75f;
            // Three times in four, within 60° either way of the current facing.
            float yaw = ahead
                ? creature.getYRot() + (creature.getRandom().nextFloat() * 2.0f - 1.0f) * 60.0f
                : creature.getRandom().nextFloat() * 360.0f;
            double length = 12.0 + creature.getRandom().nextDouble() * 12.0;
            Vec3 spot = here.add(Vec3.directionFromRotation(0.0f, yaw).scale(length));
            if (!surfaceWater(spot.x, spot.z, feet, margin)) {
                continue;
            }
            Vec3 waypoint = new Vec3(spot.x, feet, spot.z);
            // the straight line there must be clear
            var from = new Vec3(here.x, Math.max(here.y, feet) + 0.5, here.z);
            Vec3 to = waypoint.add(0, 0.5, 0);
            if (PanthalassaCreature.clearPath(creature.level(), from, to, creature)) {
                return waypoint;
            }
        }
        return null;
    }

    /** True if the surface block at ({@code x}, {@code z}) is water with no water above
     *  it, the water reaches three blocks down, and a ring of radius {@code margin} at
     *  {@code feet} level is all water. */
    private boolean surfaceWater(double x, double z, double feet, double margin) {
        // Half a block below the surface height selects the top water block.
        BlockPos cell = BlockPos.containing(x, this.surfaceY - 0.5, z);
        if (!creature.level().getFluidState(cell).is(FluidTags.WATER)
            || creature.level().getFluidState(cell.above()).is(FluidTags.WATER)) {
            return false;
        }
        var cursor = cell.mutable();
        // This counts the surface cell itself, so it checks that cell and the two below it.
        for (int i = 0; i < 3; i++) { // three water blocks down from the surface
            if (!creature.level().getFluidState(cursor).is(FluidTags.WATER)) return false;
            cursor.move(0, -1, 0);
        }
        // Eight points 45° apart around the waypoint.
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI / 4.0;
            var spot = BlockPos.containing(
                x + Math.cos(angle) * margin, feet + 0.5, z + Math.sin(angle) * margin);
            if (!creature.level().getFluidState(spot).is(FluidTags.WATER)) {
                return false;
            }
        }
        return true;
    }
}

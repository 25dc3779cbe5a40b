package com.github.selrelix.panthalassa.entity.creature.behaviour.navigation;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Shared panic escape for {@link PanthalassaCreature}s. It moves in short open-water
 * legs, detouring around blocked stretches before committing and zig-zagging along
 * the way, at a configurable boost.
 */
public class PanthalassaFleeGoal extends Goal {

    /** Everything species-specific about a flee, tuned per mob via a config block. */
    public static class Settings {

        /** Swim-speed multiplier while fleeing. */
        public float boost = 2.2f;

        /** Total flee distance range in blocks, split across the zigzag legs. */
        public double minDistance = 12.0;
        /**
         * total is drawn between minDistance and maxDistance: 12 + r*4 with the defaults. A max
         * below min would put total under minDistance.
         */
        public double maxDistance = 16.0;

        /**
         * Changes this instance in place and returns it, so calls can be chained.
         */
        public Settings configure(Consumer<Settings> changes) {
            changes.accept(this);
            return this;
        }
    }

    // Shares of the leg length tried in turn when the full leg doesn't end in open water.
    private static final float[] SHORTEN = {1.0f, 0.75f, 0.5f};
    // Detour angles tried when the line out is obstructed.
    private static final float[] DETOUR = {0f, 35f, -35f, 70f, -70f};

    private final PanthalassaCreature creature;
    private final Settings settings;
    private final List<Vec3> legs = new ArrayList<>();
    /**
     * Index into legs. It reaches legs.size() once the route is used up, and canContinueToUse then
     * ends the goal.
     */
    private int leg;
    private int legTicks;

    public PanthalassaFleeGoal(PanthalassaCreature creature, Settings settings) {
        this.creature = creature;
        this.settings = settings;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // plan() fills legs as a side effect; start() relies on that and reads legs.get(0).
        return creature.isFleeing() && creature.isInWater() && !creature.isVehicle() && plan();
    }

    @Override
    public boolean canContinueToUse() {
        return creature.isFleeing() && creature.isInWater() && !creature.isVehicle()
            && leg < legs.size();
    }

    @Override
    public void start() {
        startLeg();
    }

    @Override
    public void tick() {
        // Reapplied on every tick while the goal runs.
        creature.setSwimBoost(settings.boost, 2);
        legTicks++;
        // A leg also counts as reached when navigation is done, including when no path was found.
        boolean reached = creature.position().distanceTo(legs.get(leg)) < 2.5
            || creature.getNavigation().isDone();
        // an arrived (or timed-out) leg advances; finishing the whole zigzag while
        // still fleeing plans another one instead of standing still at the end
        if (reached || legTicks > 60) {
            leg++;
            // plan() clears legs first. If it fails, legs stays empty, leg >= size holds, and the
            // goal ends.
            if (leg >= legs.size() && creature.isFleeing() && plan()) {
                leg = 0;
            }
            // Without this guard, startLeg would index past the end once the route is finished.
            if (leg < legs.size()) {
                startLeg();
            }
        }
    }

    @Override
    public void stop() {
        creature.getNavigation().stop();
        // Stale legs are cleared so the next canUse plans from scratch.
        legs.clear();
        leg = 0;
    }

    private void startLeg() {
        this.legTicks = 0;
        Vec3 next = legs.get(leg);
        this.creature.getNavigation().moveTo(next.x, next.y, next.z, 1.0);
    }

    /**
     * Plans the flee route: zig-zag legs leading away from the threat, retried at
     * wider detour angles until every leg ends in open water.
     */
    private boolean plan() {
        Vec3 threat = creature.getFleeThreat();
        if (threat == null) {
            return false;
        }
        Vec3 from = creature.position();
        // flee mostly horizontally: the vertical part of the escape line is damped
        Vec3 away = from.subtract(threat).multiply(1, 0.3, 1);
        // The threat is at our own position, with the vertical part damped, so there is no usable
        // direction. A random horizontal heading is used instead.
        if (away.lengthSqr() < 1.0e-4) {
            away = Vec3.directionFromRotation(0.0f, creature.getRandom().nextFloat() * 360.0f);
        }
        away = away.normalize();
        // One or two zigzags give 2 or 3 legs. For example total 14 with 2 zigzags gives legs of
        // about 4.67 blocks.
        int zigzags = 1 + creature.getRandom().nextInt(2);
        double total = settings.minDistance
            + creature.getRandom().nextDouble() * (settings.maxDistance - settings.minDistance);
        double legLength = total / (zigzags + 1);
        // The side flips after each turn, so the legs alternate left and right.
        float side = creature.getRandom().nextBoolean() ? 1.0f : -1.0f;
        // A straight line is tried first, then ever wider detours. Each try rebuilds the whole
        // route from the start point.
        for (float detour : DETOUR) {
            legs.clear();
            Vec3 p = from;
            for (int i = 0; i <= zigzags; i++) {
                float turn;
                if (i == 0) {
                    // The first leg wobbles at most 20° either way. Later legs turn 40 to 60° to
                    // alternating sides.
                    turn = (creature.getRandom().nextFloat() * 2.0f - 1.0f) * 20.0f;
                } else {
                    turn = side * (40.0f + creature.getRandom().nextFloat() * 20.0f);
                    side = -side;
                }
                Vec3 next = openSpot(p, rotateYaw(away, detour + turn), legLength);
                if (next == null) {
                    break;
                }
                legs.add(next);
                p = next;
            }
            // Only a complete route is accepted; a route cut short by a blocked leg is retried.
            if (legs.size() == zigzags + 1) {
                return true;
            }
        }
        legs.clear();
        return false;
    }

    /** The first point from {@code from} along {@code direction}, at a shrinking share of
     *  {@code length}, whose block and the block above are water; null if none is. */
    private Vec3 openSpot(Vec3 from, Vec3 direction, double length) {
        for (float share : SHORTEN) {
            Vec3 candidate = from.add(direction.scale(length * share));
            BlockPos pos = BlockPos.containing(candidate);
            // The spot and the block above it must both be water.
            if (creature.level().getFluidState(pos).is(FluidTags.WATER)
                && creature.level().getFluidState(pos.above()).is(FluidTags.WATER)) {
                return candidate;
            }
        }
        return null;
    }

    /** Rotates {@code v} about the vertical axis by {@code degrees}, keeping its y. */
    private static Vec3 rotateYaw(Vec3 v, float degrees) {
        double r = degrees * Mth.DEG_TO_RAD;
        double cos = Math.cos(r);
        double sin = Math.sin(r);
        // Standard rotation about the y axis, which keeps the horizontal length and leaves y
        // unchanged.
        return new Vec3(v.x * cos - v.z * sin, v.y, v.x * sin + v.z * cos);
    }
}

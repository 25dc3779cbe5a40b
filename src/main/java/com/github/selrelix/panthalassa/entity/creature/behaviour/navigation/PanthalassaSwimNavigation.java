package com.github.selrelix.panthalassa.entity.creature.behaviour.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.phys.Vec3;

/**
 * Path-following navigation that aims the {@link PanthalassaSwimMoveControl} a
 * fixed distance ahead along the computed path rather than at the next node.
 * Chasing the next node directly makes a fish judder between waypoints around a
 * turn; a look-ahead point gives the motion a smooth arc (and lets the move
 * control actually create S-bends instead of turn-and-snap).
 */
public class PanthalassaSwimNavigation extends WaterBoundPathNavigation {

    /** Blocks of path to look ahead, per block of mob scale. */
    public float lookAhead = 5.0F;

    /**
     * Look-ahead distance per block of the mob's current minimum turn radius, so a fish
     * that turns wide aims further along the path and a waypoint does not end up inside
     * its turning circle.
     */
    public float lookAheadPerTurnRadius = 1.2F;

    /** Distance (per unit of mob scale) within which a path node counts as reached. */
    public float acceptRadius = 2.5F;

    public PanthalassaSwimNavigation(final Mob mob, final Level level) {
        super(mob, level);
    }

    @Override
    public void tick() {
        // This runs after super.tick, so the look-ahead aim below replaces any target the base
        // class set this tick.
        super.tick();

        if (this.path == null || this.path.isDone()) {
            return;
        }

        // Steer at a point along the remaining path, distance scaled with size and
        // with the mob's current minimum turn radius.
        final Vec3 target = this.lookAheadPoint(this.currentLookAhead());
        // Setting the target every tick is required, because the move control drops back to WAIT
        // after each MOVE_TO.
        this.mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, this.speedModifier);
    }

    /**
     * Advances past every node whose center lies within the accept radius (scaled with
     * the mob, and at least its width), then runs stuck detection.
     */
    @Override
    protected void followThePath() {
        if (this.path == null) {
            return;
        }
        final Vec3 mobPos = this.getTempMobPos();

        // The mob width floors the radius so a wide body cannot sit on a node without reaching it.
        // At scale 2 the radius is 5 blocks.
        final double radius = Math.max(this.acceptRadius * this.mob.getScale(), this.mob.getBbWidth());
        final double radiusSqr = radius * radius;
        // The loop can pass several nodes in one tick.
        while (!this.path.isDone()
            && this.nodeCenter(this.path.getNextNodeIndex()).distanceToSqr(this.mob.position()) < radiusSqr) {
            this.path.advance();
        }

        this.doStuckDetection(mobPos);
    }

    private double currentLookAhead() {
        if (this.mob.getMoveControl() instanceof PanthalassaSwimMoveControl swim) {
            // The larger value wins: a current turn radius of 10 at scale 1 gives 12 blocks rather
            // than 5.
            return Math.max(this.lookAhead * this.mob.getScale(),
                this.lookAheadPerTurnRadius * swim.currentTurnRadius());
        }
        return this.lookAhead * this.mob.getScale();
    }

    /** Walks the path from the mob a {@code distance}-worth ahead, returning the point there. */
    private Vec3 lookAheadPoint(final double distance) {
        Vec3 from = this.mob.position();
        double remaining = distance;
        // Measuring starts at the mob, not at the previous node, so the look-ahead covers path
        // still ahead of the mob.
        for (int i = this.path.getNextNodeIndex(); i < this.path.getNodeCount(); i++) {
            final Vec3 node = this.nodeCenter(i);
            final double segment = from.distanceTo(node);
            if (segment >= remaining) {
                // This interpolates within the segment that holds the remaining distance.
                return from.add(node.subtract(from).scale(remaining / segment));
            }
            remaining -= segment;
            from = node;
        }
        // A path shorter than the look-ahead yields its last node. With no nodes left, the mob's
        // own position is returned.
        return from;
    }

    private Vec3 nodeCenter(final int index) {
        final Node node = this.path.getNode(index);
        // x and z are centred in the block, and y stays at the node's base.
        return new Vec3(node.x + 0.5D, node.y, node.z + 0.5D);
    }
}

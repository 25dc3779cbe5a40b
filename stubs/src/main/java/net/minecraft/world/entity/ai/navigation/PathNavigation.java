// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation (not the game): finds a
// path of nodes through water blocks within the mob's follow range (toward the nearest block it can reach,
// none when it can get no nearer), follows it node by node through the move control, and drops it when
// the mob is stuck.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the game, createPath searches even while canUpdatePath is false, where the game returns
 * no path. It also never reuses an unfinished path to the same target, so every moveTo starts a
 * new search.
 */
public abstract class PathNavigation {
    /** Ticks between stuck checks, and the least distance a mob must cover in that time. */
    private static final int STUCK_CHECK_TICKS = 100;
    private static final double STUCK_DISTANCE = 1.5D;
    /** Nodes searched per block of follow range, as the game bounds its search. */
    private static final int NODES_PER_RANGE = 16;

    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;
    private int tick;
    private int lastStuckCheck;
    private Vec3 lastStuckCheckPos = Vec3.ZERO;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return this.moveTo(this.createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return this.moveTo(this.createPath(entity.blockPosition(), 1), speed);
    }

    private boolean moveTo(@Nullable Path path, double speed) {
        this.path = path;
        if (path == null) {
            return false;
        }
        this.speedModifier = speed;
        this.lastStuckCheck = this.tick;
        this.lastStuckCheckPos = this.getTempMobPos();
        return true;
    }

    public boolean isDone() {
        return this.path == null || this.path.isDone();
    }

    public void stop() {
        this.path = null;
    }

    public void tick() {
        this.tick++;
        if (this.isDone()) {
            return;
        }
        if (this.canUpdatePath()) {
            this.followThePath();
        }
        if (!this.isDone()) {
            Vec3 next = this.path.getNextEntityPos();
            this.mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, this.speedModifier);
        }
    }

    protected boolean canUpdatePath() {
        return true;
    }

    protected Vec3 getTempMobPos() {
        return this.mob.position();
    }

    /** Advances past the next node once the mob is within its waypoint distance of it. */
    protected void followThePath() {
        Vec3 pos = this.getTempMobPos();
        float width = this.mob.getBbWidth();
        double reach = width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
        // The game advances when the mob is within this reach of the node's centre on x and on z
        // separately, and within one block in height. Here a single straight-line distance
        // decides, with height counted in it.
        if (pos.distanceToSqr(this.path.getNextEntityPos()) < reach * reach) {
            this.path.advance();
        }
        this.doStuckDetection(pos);
    }

    /** Every 100 ticks: a mob that moved less than 1.5 blocks since the last check is stuck, and its path is dropped. */
    protected void doStuckDetection(Vec3 pos) {
        if (this.tick - this.lastStuckCheck > STUCK_CHECK_TICKS) {
            if (pos.distanceToSqr(this.lastStuckCheckPos) < STUCK_DISTANCE * STUCK_DISTANCE) {
                this.stop();
            }
            this.lastStuckCheck = this.tick;
            this.lastStuckCheckPos = pos;
        }
    }

    private boolean passable(BlockPos pos) {
        return this.mob.getPathfindingMalus(PathType.WATER) >= 0.0F && this.level.getFluidState(pos).is(FluidTags.WATER);
    }

    /**
     * A* over water blocks, stepping to any of the 26 neighbours whose axis steps are water too, with paths
     * no longer than the follow range, as the game bounds them. Reached at a block within {@code accuracy}
     * (Manhattan) of the target; otherwise, as in the game, the path leads to the searched block nearest the
     * target, and there is none when no searched block is nearer than the start.
     */
    @Nullable
    private Path createPath(BlockPos target, int accuracy) {
        double range = this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        BlockPos start = this.mob.blockPosition();
        if (!this.passable(start)) {
            start = this.passable(start.below()) ? start.below() : start.above();
            if (!this.passable(start)) {
                return null;
            }
        }
        Map<BlockPos, Double> cost = new HashMap<>();
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        PriorityQueue<Object[]> open = new PriorityQueue<>((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
        cost.put(start, 0.0D);
        open.add(new Object[] {start, Math.sqrt(start.distSqr(target))});
        BlockPos best = start;
        // The budget comes from the current follow range on every call, where the game sizes its
        // node limit once, from the base follow range, when the navigation is built.
        int budget = (int) (range * NODES_PER_RANGE);
        while (!open.isEmpty() && budget-- > 0) {
            BlockPos current = (BlockPos) open.poll()[0];
            if (manhattan(current, target) <= accuracy) {
                return this.trace(cameFrom, current);
            }
            if (current.distSqr(target) < best.distSqr(target)) {
                best = current;
            }
            double base = cost.get(current);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if ((dx | dy | dz) == 0 || !this.stepFree(current, dx, dy, dz)) {
                            continue;
                        }
                        BlockPos next = new BlockPos(current.getX() + dx, current.getY() + dy, current.getZ() + dz);
                        double g = base + Math.sqrt(dx * dx + dy * dy + dz * dz);
                        Double known = cost.get(next);
                        if (g < range && (known == null || g < known)) {
                            cost.put(next, g);
                            cameFrom.put(next, current);
                            open.add(new Object[] {next, g + Math.sqrt(next.distSqr(target))});
                        }
                    }
                }
            }
        }
        return best.equals(start) ? null : this.trace(cameFrom, best);
    }

    /** Whether every axis-wise part of the step (and the step itself) lands in water, so no corner is cut. */
    private boolean stepFree(BlockPos from, int dx, int dy, int dz) {
        for (int mask = 1; mask < 8; mask++) {
            int sx = (mask & 1) != 0 ? dx : 0;
            int sy = (mask & 2) != 0 ? dy : 0;
            int sz = (mask & 4) != 0 ? dz : 0;
            if ((sx | sy | sz) != 0 && !this.passable(new BlockPos(from.getX() + sx, from.getY() + sy, from.getZ() + sz))) {
                return false;
            }
        }
        return true;
    }

    private static int manhattan(BlockPos a, BlockPos b) {
        return Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ());
    }

    private Path trace(Map<BlockPos, BlockPos> cameFrom, BlockPos end) {
        List<Node> nodes = new ArrayList<>();
        for (BlockPos pos = end; pos != null; pos = cameFrom.get(pos)) {
            nodes.add(new Node(pos.getX(), pos.getY(), pos.getZ()));
        }
        Collections.reverse(nodes);
        return new Path(nodes);
    }
}

package com.github.selrelix.panthalassa.entity.creature.motion;

import java.util.ArrayDeque;
import java.util.Iterator;

import net.minecraft.world.phys.Vec3;

/**
 * The samples of the creature path persisted behind it, newest first: index 0 is where the body root was last tick.
 * <p>
 * The body follows this along the path the creature actually took.
 */
public class BodyTrail {

    /** Upper bound on the number of points kept by {@link #trim}. */
    private static final int MAX_POINTS = 1200;

    /**
     * Ordered newest first; addFirst and removeLast keep the oldest samples at the tail end.
     */
    private final ArrayDeque<Vec3> points = new ArrayDeque<>();

    /** Replaces the trail with points laid straight back from a root, half a block apart. */
    public void reset(Vec3 root, Vec3 backward, double length) {
        points.clear();
        // At least two points even for zero or negative length. For example, length 5 gives
        // ceil(10) + 2 = 12 points spanning 5.5 blocks. The spacing is half of backward's length,
        // so backward should be a unit vector.
        int count = Math.max(2, (int)Math.ceil(length / 0.5) + 2);
        for (int i = 0; i < count; i++) {
            points.addLast(root.add(backward.scale(i * 0.5)));
        }
    }

    /** Pushes this tick's root position onto the front of the trail. */
    public void push(Vec3 root) {
        points.addFirst(root);
    }

    /** Drops samples once the trail is longer than {@code keepLength}, keeping at least two. */
    public void trim(double keepLength) {
        double acc = 0;
        Vec3 prev = null;
        int keep = 0;
        // keep counts every point up to and including the first one whose running distance passes
        // keepLength, so the kept trail covers keepLength whenever enough points exist.
        for (Vec3 p : points) {
            keep++;
            if (prev != null) acc += prev.distanceTo(p);
            prev = p;
            if (acc > keepLength) break;
        }
        // The cap applies even when keepLength is never reached. A creature that barely moves
        // pushes many near-coincident points.
        keep = Math.min(Math.max(keep, 2), MAX_POINTS);
        while (points.size() > keep) points.removeLast();
    }

    public int size() {
        return points.size();
    }

    /**
     * Sum of the segment lengths; 0 with fewer than two points.
     */
    public double length() {
        double acc = 0;
        Vec3 prev = null;
        for (Vec3 p : points) {
            if (prev != null) acc += prev.distanceTo(p);
            prev = p;
        }
        return acc;
    }

    /**
     * Samples the trail at distances behind the root, interpolating linearly between samples.
     * <p>
     * Distances beyond the end of the trail are extended along the last segment, or along the fallback direction.
     *
     * @param out the same length as {@code distances}.
     */
    public void sample(Vec3 renderRoot, double[] distances, Vec3[] out, int from, Vec3 fallbackBackward) {
        Iterator<Vec3> it = points.iterator();
        // skip the newest point: the render root stands in for it
        if (it.hasNext()) it.next();

        Vec3 prev = renderRoot;
        Vec3 lastDir = fallbackBackward;
        double acc = 0;
        int k = from;
        // distances must be ascending, since each one is filled only after the ones before it.
        // Entries before from are left untouched, but distances are still measured from
        // renderRoot.
        while (it.hasNext() && k < distances.length) {
            Vec3 next = it.next();
            double seg = prev.distanceTo(next);
            // A zero-length segment has no direction, and dividing by seg would blow up. prev
            // stays put, so the next point is measured from the same place.
            if (seg < 1.0E-6) continue; // skip zero-length segments
            Vec3 dir = next.subtract(prev).scale(1 / seg);
            while (k < distances.length && distances[k] <= acc + seg) {
                out[k] = prev.add(dir.scale(distances[k] - acc));
                k++;
            }
            acc += seg;
            prev = next;
            lastDir = dir;
        }

        // off the end of the trail: keep extending from the last segment, or from the fallback direction
        for (; k < distances.length; k++) {
            // With one point, or only zero-length segments, every distance is laid along
            // fallbackBackward from renderRoot.
            out[k] = prev.add(lastDir.scale(distances[k] - acc));
        }
    }

}

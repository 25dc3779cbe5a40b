package com.github.selrelix.panthalassa.entity.creature.behaviour.combat;

import java.util.Map;

/**
 * Jaw timings of each creature's bite animation.
 *
 * <p>Each bite animation first opens the jaws ({@code 0.0s..open}), then closes
 * them ({@code open..shut}).
 *
 * <p>Bites whose open phase is longer than {@link #OPEN_SECONDS} are sped up by
 * {@code open / OPEN_SECONDS}. A bite that's already this fast keeps its own pace
 * (speed 1).
 */
public final class BiteTiming {

    private static final double OPEN_SECONDS = 0.35;

    private BiteTiming() {
    }

    /**
     * A creature's jaw phase timings, in animation seconds.
     */
    private record Timing(double open, double shut) {
    }

    /**
     * Keyed by creature id.
     */
    private static final Map<String, Timing> TIMINGS = Map.ofEntries(
            Map.entry("anglerfish", new Timing(0.50, 1.00)),
            Map.entry("archelon", new Timing(0.36, 0.56)),
            Map.entry("basilosaurus", new Timing(0.7917, 1.00)),
            Map.entry("coelacanth", new Timing(0.24, 0.44)),
            Map.entry("dunkleosteus", new Timing(0.9167, 1.00)),
            Map.entry("endoceras", new Timing(0.50, 0.625)),
            Map.entry("helicoprion", new Timing(0.5417, 0.7167)),
            Map.entry("kronosaurus", new Timing(0.24, 0.52)),
            Map.entry("leedsichthys", new Timing(1.4583, 1.9583)),
            Map.entry("megalodon", new Timing(0.8333, 1.25)),
            Map.entry("mosasaurus", new Timing(1.00, 1.0833)),
            Map.entry("thalassomedon", new Timing(0.6667, 0.7917))
    );

    /**
     * The multiplier by which a creature's bite animation runs so the open phase
     * takes {@link #OPEN_SECONDS}. Never slows an attack below its own pace.
     */
    public static double animationSpeed(String creatureId) {
        Timing timing = TIMINGS.get(creatureId);
        // Unknown creatures run at their own pace. For example, anglerfish gives 0.50 / 0.35 ≈
        // 1.43, while coelacanth gives 0.24 / 0.35 ≈ 0.69, which is raised to 1.0.
        return timing == null ? 1.0 : Math.max(1.0, timing.open() / OPEN_SECONDS);
    }

    /**
     * Ticks into the attack animation, at {@link #animationSpeed}, at which the
     * jaws are shut again; 0 for unknown creatures.
     */
    public static int jawShutTicks(String creatureId) {
        Timing timing = TIMINGS.get(creatureId);
        // Shut time is divided by the speed-up, then converted at 20 ticks per second. For
        // example, anglerfish gives 1.00 / 1.43 = 0.70 s, which is 14 ticks, and coelacanth gives
        // 0.44 s, which is 8.8 and rounds to 9.
        return timing == null ? 0 : (int) Math.round(timing.shut() / animationSpeed(creatureId) * 20.0);
    }
}

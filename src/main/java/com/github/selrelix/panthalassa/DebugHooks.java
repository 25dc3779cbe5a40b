package com.github.selrelix.panthalassa;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaHuntGoal;

import javax.annotation.Nullable;

/**
 * Hook points for the debug overlay.
 *
 * <p>The default implementation is an inert no-op; a replacement can be set with {@link #install}.
 */
public class DebugHooks {

    /**
     * Starts as the inert base instance, so hook methods can be called without checking whether an
     * overlay was installed.
     */
    private static DebugHooks hooks = new DebugHooks();

    public static DebugHooks get() {
        return hooks;
    }

    /**
     * Swaps the one shared instance; every later get() returns the new object.
     */
    public static void install(DebugHooks client) {
        hooks = client;
    }

    /**
     * The base implementation reports the overlay as off.
     */
    public boolean active() {
        return false;
    }

    /** Whether everything should be treated as fully lit. */
    public boolean fullBright() {
        return false;
    }

    public void attackLabel(PanthalassaCreature creature, @Nullable String label) {
    }

    public void breachCheck(PanthalassaCreature mob, String state) {
    }

    public void huntPhase(PanthalassaCreature mob, @Nullable PanthalassaHuntGoal.Phase phase) {
    }

    public void huntState(PanthalassaCreature mob,
                          double targetDist, double targetAngleDeg,
                          double pivotDist, double pivotAngleDeg,
                          double lungeRange, int biteCooldown) {
    }
}

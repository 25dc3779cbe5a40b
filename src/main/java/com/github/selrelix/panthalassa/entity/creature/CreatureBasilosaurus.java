/*
 * Defines the basilosaurus species with the longest profile shown, a head tip at -54 and a tail
 * tip at 100.7. Its ten named bones are configured with a vertical wave, animation-speed tuning
 * and full vertical flex. The constructor applies its swim handling. It hunts dolphins,
 * cephalopods, turtles and players, returns to water but is not amphibious, and registers hunting
 * and wandering goals. All tuning objects are static and shared by every basilosaurus.
 */
package com.github.selrelix.panthalassa.entity.creature;

import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaHuntGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PreyRules;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaRandomSwimmingGoal;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimHandling;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animation.RawAnimation;

/**
 * Basilosaurus — a long-bodied early whale whose ten-bone spine undulates on the vertical axis.
 */
public class CreatureBasilosaurus extends PanthalassaCreature {

    // ------------------------------------------------------------------
    // Swim profile
    // ------------------------------------------------------------------

    public static final SwimProfile SWIM_PROFILE = new SwimProfile("basilosaurus",
            -54.0F, // headTipZ
            100.7F, // tailTipZ
            7.5F,   // rootPivotY
            0.0F,   // rootPivotZ
            1.0F)   // modelScale
            .addBone("head",    0.35F,  20.0F, 15.0F)
            .addBone("neck",    0.45F,  20.0F, 15.0F)
            .addBone("body",    0.65F,  12.0F, 14.0F)
            .addBone("body2",   0.75F,  15.0F, 16.0F)
            .addBone("tail",    0.85F,  20.0F, 18.0F)
            .addBone("tail2",   0.95F,  22.0F, 20.0F)
            .addBone("tail3",   1.05F,  25.0F, 22.0F)
            .addBone("tail4",   1.15F,  28.0F, 24.0F)
            .addBone("tail5",   1.25F,  30.0F, 26.0F)
            .addBone("tail6",   1.35F,  35.0F, 28.0F)
            .configure(p -> {
                // Among the species shown, this is the only profile that sets waveAxis, so the
                // others keep the SwimProfile default.
                p.waveAxis                 = SwimProfile.WaveAxis.VERTICAL;
                // The wave length of 8.5 is far longer than the anglerfish's 1.5, matching a spine
                // ten bones long.
                p.waveLength               = 8.5F;
                p.waveIdleFrequency        = 0.012F;
                p.waveFrequencyPerSpeed    = 0.12F;
                p.waveMaxFrequency         = 0.06F;
                p.waveIdleAmplitude        = 7.0F;
                p.waveAmplitudePerSpeed    = 40.0F;
                p.waveMaxAmplitude         = 20.0F;
                // The only profile shown that sets the animation speed fields.
                p.animationIdleSpeed       = 0.4F;
                p.animationSpeedPerSpeed   = 4.0F;
                // The head minimum turn radius of 3.5 and curl limit of 120 are the largest values
                // among the species here.
                p.headMinTurnRadius        = 3.5F;
                p.maxCurl                  = 120.0F;
                p.bankPerTurnRate          = 12.0F;
                p.maxBank                  = 40.0F;
                // Full vertical flex of 1.0, against 0.1 on the anglerfish.
                p.verticalFlex             = 1.0F;
            });

    // ------------------------------------------------------------------
    // Swim handling
    // ------------------------------------------------------------------

    private static final SwimHandling HANDLING = new SwimHandling(
            45.0F,  // waterSpeed
            0.17F,  // cruiseSpeed
            0.4F,   // sprintSpeed
            4.5F,   // slowTurnRadius
            10.0F,  // fastTurnRadius
            3.0F,   // spinTurnRate
            5.5F,   // maxYawRate
            6.0F);  // lookAhead

    // ------------------------------------------------------------------
    // Behaviour settings
    // ------------------------------------------------------------------

    private static final PanthalassaHuntGoal.Settings HUNT_SETTINGS =
            new PanthalassaHuntGoal.Settings();

    /**
     * Default wander settings, the same as the archelon's.
     */
    private static final PanthalassaRandomSwimmingGoal.Settings WANDER_SETTINGS =
            new PanthalassaRandomSwimmingGoal.Settings();

    // ------------------------------------------------------------------
    // Animations
    // ------------------------------------------------------------------

    private static final RawAnimation SWIM =
            RawAnimation.begin().thenLoop("animation.basilosaurus.swimming");

    // ------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------

    public CreatureBasilosaurus(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // Handling is applied after super, following the same order as the other species.
        setupSwimming(HANDLING);
    }

    // ------------------------------------------------------------------
    // Abstract declarations
    // ------------------------------------------------------------------

    // Hunts dolphins, cephalopods, turtles and players.
    private static final PreyRules PREY = PreyRules.of(
                    PreyRules.DOLPHINS, PreyRules.CEPHALOPODS, PreyRules.TURTLES)
            .andPlayers();
    /**
     * There is no hungerAfterMealTicks override here, unlike the anglerfish (400) and archelon
     * (600), so the PanthalassaCreature value applies.
     */
    @Override protected PreyRules preyRules() { return PREY; }

    @Override
    public SwimProfile getSwimProfile() {
        return SWIM_PROFILE;
    }

    @Override
    protected RawAnimation swimAnimation() {
        // Only swimAnimation is overridden; landAnimation is left to PanthalassaCreature.
        return SWIM;
    }

    @Override
    protected boolean speciesAmphibious() {
        // Not amphibious, yet speciesReturnsToWater below returns true; the anglerfish and
        // anomalocaris return false for both.
        return false;
    }

    @Override
    protected boolean speciesReturnsToWater() {
        return true;
    }

    // ------------------------------------------------------------------
    // Goal registration
    // ------------------------------------------------------------------

    @Override
    public void registerGoals() {
        // Passes true, like the anglerfish; wandering at priority 4 follows as the fallback.
        addHuntingGoals(HUNT_SETTINGS, true);

        // Wander when not targeting anything.
        this.goalSelector.addGoal(4,
                new PanthalassaRandomSwimmingGoal(this, WANDER_SETTINGS));
    }
}

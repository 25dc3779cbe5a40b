/*
 * Defines the anomalocaris species, a passive creature with no bones in its swim profile. It
 * zeroes the undulation wave and keeps only banking, and passes its own swim handling to
 * setupSwimming. It uses one looping animation both on land and in water, and declares no attack
 * animation. It registers no hunting goals, only fleeing and wandering, with fleeing at the
 * higher-priority slot. All tuning objects are static and shared by every instance.
 */
package com.github.selrelix.panthalassa.entity.creature;

import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaFleeGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaRandomSwimmingGoal;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimHandling;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animation.RawAnimation;

/**
 * Declares no preyRules override and registers no hunting goals, so nothing here makes it attack.
 */
public class CreatureAnomalocaris extends PanthalassaCreature {

    // ------------------------------------------------------------------
    // Swim profile
    // ------------------------------------------------------------------

    public static final SwimProfile SWIM_PROFILE = new SwimProfile("anomalocaris",
            -8.0F,  // headTipZ
            26.0F,  // tailTipZ
            1.0F,   // rootPivotY
            0.0F,   // rootPivotZ
            1.0F)   // modelScale
            .configure(p -> {
                // No bones, so the undulation is zeroed and only banking remains.
                p.waveIdleAmplitude     = 0.0F;
                // All three amplitude fields are zeroed together, so the wave cannot be
                // reintroduced through speed.
                p.waveAmplitudePerSpeed = 0.0F;
                p.waveMaxAmplitude      = 0.0F;
                // With a bank rate of 6 and a cap of 35, this is the only body motion the profile
                // leaves active.
                p.bankPerTurnRate       = 6.0F;
                p.maxBank               = 35.0F;
            });

    // ------------------------------------------------------------------
    // Swim handling
    // ------------------------------------------------------------------

    private static final SwimHandling HANDLING = new SwimHandling(
            25.0F,  // waterSpeed
            0.1F,   // cruiseSpeed
            0.24F,  // sprintSpeed
            0.6F,   // slowTurnRadius
            2.0F,   // fastTurnRadius
            8.0F,   // spinTurnRate
            10.0F,  // maxYawRate
            2.5F);  // lookAhead

    // ------------------------------------------------------------------
    // Behaviour settings
    // ------------------------------------------------------------------

    private static final PanthalassaFleeGoal.Settings FLEE_SETTINGS =
            new PanthalassaFleeGoal.Settings();

    /**
     * Only the radius, height and minimum distance differ from the default wander settings.
     */
    private static final PanthalassaRandomSwimmingGoal.Settings WANDER_SETTINGS =
            new PanthalassaRandomSwimmingGoal.Settings()
                    .configure(s -> {
                        s.radius      = 16;
                        s.height      = 4;
                        s.minDistance = 6;
                    });

    // ------------------------------------------------------------------
    // Animations
    // ------------------------------------------------------------------

    private static final RawAnimation SWIM =
            RawAnimation.begin().thenLoop("animation.anomalocaris.swimming");

    // ------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------

    public CreatureAnomalocaris(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // Applies the handling after super, as every creature shown here does.
        setupSwimming(HANDLING);
    }

    // ------------------------------------------------------------------
    // Abstract declarations
    // ------------------------------------------------------------------

    @Override
    protected boolean speciesFlees() {
        // Enables the species' flee behaviour; it pairs with the flee goal registered below.
        return true;
    }

    // No attack animation.
    @Override
    protected String attackAnimationName() {
        // Returning null is the only way this species states that it has no attack clip.
        return null;
    }

    @Override
    public SwimProfile getSwimProfile() {
        return SWIM_PROFILE;
    }

    @Override
    protected RawAnimation landAnimation() {
        // Returns the same SWIM animation as swimAnimation, so on land the creature keeps playing
        // its swimming loop.
        return SWIM;
    }

    @Override
    protected RawAnimation swimAnimation() {
        return SWIM;
    }

    @Override
    protected boolean speciesAmphibious() {
        // Both water flags are false, as for the anglerfish.
        return false;
    }

    @Override
    protected boolean speciesReturnsToWater() {
        return false;
    }

    // ------------------------------------------------------------------
    // Goal registration
    // ------------------------------------------------------------------

    @Override
    public void registerGoals() {
        // Priority 2 is a lower number than the wanderer's 4, and the vanilla GoalSelector prefers
        // lower numbers, so fleeing takes precedence over wandering.
        this.goalSelector.addGoal(2, new PanthalassaFleeGoal(this, FLEE_SETTINGS));

        // Wander when not fleeing.
        this.goalSelector.addGoal(4,
                new PanthalassaRandomSwimmingGoal(this, WANDER_SETTINGS));
    }
}

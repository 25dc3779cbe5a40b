/*
 * Defines the archelon, an amphibious species that hunts cephalopods and also flees. Its swim
 * profile bends only the head, neck and shell bones and has no lateral wave, so turning and
 * banking carry the motion. It has separate looping land and swimming animations. It registers
 * hunting, fleeing and wandering goals, and its swim handling is applied in the constructor. All
 * tuning objects are static and shared by every archelon.
 */
package com.github.selrelix.panthalassa.entity.creature;

import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaHuntGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PreyRules;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaFleeGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaRandomSwimmingGoal;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimHandling;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animation.RawAnimation;

/**
 * The only creature shown whose speciesAmphibious returns true.
 */
public class CreatureArchelon extends PanthalassaCreature {

    // ------------------------------------------------------------------
    // Swim profile
    // ------------------------------------------------------------------

    public static final SwimProfile SWIM_PROFILE = new SwimProfile("archelon",
            -23.0F, // headTipZ
            19.0F,  // tailTipZ
            6.0F,   // rootPivotY
            0.0F,   // rootPivotZ
            2.0F)   // modelScale
            .addBone("head",  0.0F, 30.0F, 20.0F)
            .addBone("neck",  0.0F, 25.0F, 20.0F)
            .addBone("shell", 0.0F,  3.0F,  3.0F) // barely moves
            .configure(p -> {
                // No lateral undulation.
                p.waveIdleAmplitude     = 0.0F;
                // Every amplitude field is zero, so the wave frequency settings have no visible
                // effect on this profile.
                p.waveAmplitudePerSpeed = 0.0F;
                p.waveMaxAmplitude      = 0.0F;
                // The bank cap of 40 is higher than the anglerfish's and anomalocaris's 35.
                p.headMinTurnRadius     = 1.5F;
                p.maxCurl               = 50.0F;
                p.bankPerTurnRate       = 8.0F;
                p.maxBank               = 40.0F;
            });

    // ------------------------------------------------------------------
    // Swim handling
    // ------------------------------------------------------------------

    private static final SwimHandling HANDLING = new SwimHandling(
            30.0F,  // waterSpeed
            0.12F,  // cruiseSpeed
            0.28F,  // sprintSpeed
            1.5F,   // slowTurnRadius
            4.5F,   // fastTurnRadius
            6.0F,   // spinTurnRate
            7.0F,   // maxYawRate
            3.5F);  // lookAhead

    // ------------------------------------------------------------------
    // Behaviour settings
    // ------------------------------------------------------------------

    private static final PanthalassaHuntGoal.Settings HUNT_SETTINGS =
            new PanthalassaHuntGoal.Settings();

    /**
     * Uses default flee settings; unlike the anomalocaris, this species also hunts.
     */
    private static final PanthalassaFleeGoal.Settings FLEE_SETTINGS =
            new PanthalassaFleeGoal.Settings();

    /**
     * Default wander settings, unlike the anglerfish's and anomalocaris's radius of 16 and height
     * of 4.
     */
    private static final PanthalassaRandomSwimmingGoal.Settings WANDER_SETTINGS =
            new PanthalassaRandomSwimmingGoal.Settings();

    // ------------------------------------------------------------------
    // Animations
    // ------------------------------------------------------------------

    private static final RawAnimation SWIM =
            RawAnimation.begin().thenLoop("animation.archelon.swimming");
    /**
     * A distinct land loop, so movement out of water uses a different clip from swimming.
     */
    private static final RawAnimation LAND =
            RawAnimation.begin().thenLoop("animation.archelon.land");

    // ------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------

    public CreatureArchelon(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // Applies the handling after super so it is set before any goals run.
        setupSwimming(HANDLING);
    }

    // ------------------------------------------------------------------
    // Abstract declarations
    // ------------------------------------------------------------------

    @Override
    protected boolean speciesFlees() {
        // Fleeing and hunting both apply to this species.
        return true;
    }

    // Hunts cephalopods.
    private static final PreyRules PREY = PreyRules.of(PreyRules.CEPHALOPODS);
    /**
     * Prey comes from the cephalopod group only, with no players and no pack rules.
     */
    @Override protected PreyRules preyRules() { return PREY; }
    /**
     * 600 ticks is 30 seconds at 20 ticks per second, longer than the anglerfish's 400.
     */
    @Override protected int hungerAfterMealTicks() { return 600; }

    @Override
    public SwimProfile getSwimProfile() {
        return SWIM_PROFILE;
    }

    @Override
    protected RawAnimation landAnimation() {
        // Land and swim return different animations here, unlike the anomalocaris.
        return LAND;
    }

    @Override
    protected RawAnimation swimAnimation() {
        return SWIM;
    }

    @Override
    protected boolean speciesAmphibious() {
        // Amphibious and returning to water are both true only for this species among those shown.
        return true;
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
        // Passes false, unlike the anglerfish and basilosaurus. The hunting goals are added before
        // the flee goal.
        addHuntingGoals(HUNT_SETTINGS, false);

        // Flee sits at priority 2 and wander at 4, so fleeing takes precedence over wandering.
        this.goalSelector.addGoal(2, new PanthalassaFleeGoal(this, FLEE_SETTINGS));

        // Wander when nothing else is active.
        this.goalSelector.addGoal(4,
                new PanthalassaRandomSwimmingGoal(this, WANDER_SETTINGS));
    }
}

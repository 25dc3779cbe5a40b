/*
 * Defines the anglerfish species on top of PanthalassaCreature. It builds a static swim profile of
 * five bones with wave and banking tuning, and static swim handling passed to setupSwimming in the
 * constructor. It also declares prey rules, a hunger delay and its species flags, and registers
 * hunting plus wandering goals. The profile, handling and settings objects are static, so every
 * anglerfish shares one instance of each; changing a field on them changes every anglerfish at
 * once.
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

public class CreatureAnglerfish extends PanthalassaCreature {

    // ------------------------------------------------------------------
    // Swim profile
    // ------------------------------------------------------------------

    public static final SwimProfile SWIM_PROFILE = new SwimProfile("anglerfish",
            -2.4F,  // headTipZ
            14.0F,  // tailTipZ
            4.0F,   // rootPivotY
            0.0F,   // rootPivotZ
            1.5F)   // modelScale
            .addBone("head",    0.1F,  8.0F, 3.0F)
            .addBone("body1",   0.3F, 10.0F, 3.0F)
            .addBone("body2",   0.6F, 20.0F, 3.0F)
            .addBone("tail",    1.0F, 30.0F, 4.0F)
            .addBone("tailfin", 1.3F, 35.0F, 4.0F)
            .configure(p -> {
                // Only the fields assigned in this lambda are set here; every other profile field
                // keeps whatever value SwimProfile itself gives it.
                p.waveLength             = 1.5F;
                p.waveIdleFrequency      = 0.03F;
                p.waveFrequencyPerSpeed  = 0.45F;
                p.waveMaxFrequency       = 0.14F;
                p.waveIdleAmplitude      = 3.0F;
                p.waveAmplitudePerSpeed  = 55.0F;
                p.waveMaxAmplitude       = 16.0F;
                p.headMinTurnRadius      = 0.5F;
                p.maxCurl                = 80.0F;
                p.bankPerTurnRate        = 4.0F;
                p.maxBank                = 35.0F;
                p.verticalFlex           = 0.1F;
            });

    // ------------------------------------------------------------------
    // Swim handling
    // ------------------------------------------------------------------

    private static final SwimHandling HANDLING = new SwimHandling(
            25.0F,  // waterSpeed
            0.08F,  // cruiseSpeed
            0.22F,  // sprintSpeed
            0.4F,   // slowTurnRadius
            1.4F,   // fastTurnRadius
            10.0F,  // spinTurnRate
            12.0F,  // maxYawRate
            2.0F);  // lookAhead

    // ------------------------------------------------------------------
    // Behaviour settings
    // ------------------------------------------------------------------

    private static final PanthalassaHuntGoal.Settings HUNT_SETTINGS =
            new PanthalassaHuntGoal.Settings();

    /**
     * Same radius, height and minimum distance as the anomalocaris wanderer; the archelon and
     * basilosaurus use default settings instead.
     */
    private static final PanthalassaRandomSwimmingGoal.Settings WANDER_SETTINGS =
            new PanthalassaRandomSwimmingGoal.Settings()
                    .configure(s -> {
                        s.radius      = 16;
                        s.height      = 4;
                        s.minDistance = 6;
                    });

    // ------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------

    public CreatureAnglerfish(EntityType<? extends PathfinderMob> entityType, Level level) {
        // setupSwimming runs after super, so the base creature is fully constructed before the
        // handling is applied.
        super(entityType, level);
        setupSwimming(HANDLING);
    }

    // ------------------------------------------------------------------
    // Abstract declarations
    // ------------------------------------------------------------------

    // Hunts small fish, dolphins in packs, and players.
    private static final PreyRules PREY = PreyRules.of(PreyRules.SMALL_FISH)
            .inPacks(PreyRules.DOLPHINS).andPlayers();
    /**
     * Returns the one shared static PREY instance on every call, rather than building new rules
     * each time.
     */
    @Override protected PreyRules preyRules() { return PREY; }
    /**
     * 400 ticks is 20 seconds at the standard 20 ticks per second; the archelon uses 600.
     */
    @Override protected int hungerAfterMealTicks() { return 400; }

    @Override
    public SwimProfile getSwimProfile() {
        return SWIM_PROFILE;
    }

    @Override
    public boolean rendersFullBright() {
        // Among the creatures shown, the anglerfish is the only one that overrides this, and it
        // returns true.
        return true;
    }

    @Override
    protected boolean speciesAmphibious() {
        // Neither amphibious nor returning to water, unlike the archelon, which sets both flags to
        // true.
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
        // Passes true, as the basilosaurus does; the archelon passes false.
        addHuntingGoals(HUNT_SETTINGS, true);

        // Wander when not targeting anything.
        this.goalSelector.addGoal(4, new PanthalassaRandomSwimmingGoal(this, WANDER_SETTINGS));
    }
}

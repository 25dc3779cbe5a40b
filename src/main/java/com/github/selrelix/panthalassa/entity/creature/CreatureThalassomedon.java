/*
 * Configures a long-necked swimmer on PanthalassaCreature with static, shared data. This covers a
 * fourteen-bone body chain, seven neck lift bones, a head grip bone with head-tip and jaw offsets,
 * handling numbers, and swim and jaw animations. All instances reuse the same objects. Unlike the
 * other two species it has no breach goal: registerGoals adds a water-edge goal at priority 2, the
 * base hunting goals, surface cruising at 4 and wandering at 5.
 */
package com.github.selrelix.panthalassa.entity.creature;

import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaHuntGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PreyRules;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.WaterEdgeAttackGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaRandomSwimmingGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaSurfaceCruiseGoal;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimHandling;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animation.RawAnimation;

/**
 * <p>Long-necked plesiosaur: strikes at the water's edge, hunts, cruises the surface and wanders.</p>
 *
 * @see com.github.selrelix.panthalassa.entity.creature.behaviour.combat.WaterEdgeAttackGoal
 */
public class CreatureThalassomedon extends PanthalassaCreature {

    /** The cached per-type swim profile. */
    public static final SwimProfile SWIM_PROFILE = new SwimProfile("thalassomedon", -77.6f, 48.0f, 4.5f, 0, 1.5f)
            .addBone("head2", 0.15f, 15, 12)
            .addBone("neck6", 0.15f, 15, 12)
            .addBone("neck5", 0.12f, 14, 10)
            .addBone("neck4", 0.10f, 12, 10)
            .addBone("neck3", 0.08f, 10, 8)
            .addBone("neck2", 0.05f, 8, 6)
            .addBone("neck", 0.05f, 8, 6)
            .addBone("body2", 0.02f, 5, 4)
            .addBone("body", 0.05f, 5, 4)
            .addBone("tail", 0.30f, 15, 8)
            .addBone("tail2", 0.50f, 18, 8)
            .addBone("tail3", 0.70f, 20, 8)
            .addBone("tail5", 0.90f, 22, 8)
            .addBone("tail4", 1.00f, 25, 8)
            // Neck lift bones.
            .addLiftBone("neck", 6.7f, -3, -4, 12)
            .addLiftBone("neck2", 6.7f, -7.8f, -3, 12)
            .addLiftBone("neck3", 6.7f, -15.4f, -7, 12)
            .addLiftBone("neck4", 6.2f, -31.0f, -7, 6)
            .addLiftBone("neck5", 6.5f, -45.6f, 9, -8)
            .addLiftBone("neck6", 7.0f, -57.0f, 12, -14)
            .addLiftBone("head2", 9.2f, -68.0f, 9, -16)
            .configure(p -> {
                // Grip bone, head tip and jaw offset.
                p.gripBone = "head2";
                // The only species here that sets headTipY; its jaw Z of -73.5 is roughly twice
                // the mosasaurus's -37.
                p.headTipY = 7.7f;
                p.jawY = 3.9f; p.jawZ = -73.5f;
                // Body wave.
                p.waveLength = 8;
                // The wave is smaller and slower than the other two: idle amplitude 1.5 and
                // maximum 8, against their 2 and 13.
                p.waveIdleFrequency = 0.015f;
                p.waveFrequencyPerSpeed = 0.12f;
                p.waveMaxFrequency = 0.06f;
                p.waveIdleAmplitude = 1.5f;
                p.waveAmplitudePerSpeed = 15.0f;
                p.waveMaxAmplitude = 8.0f;
                // Turning and banking.
                p.headMinTurnRadius = 6.0f;
                // The widest turn radius of the three (6.0 against 3.0 and 3.5) and a lower bank
                // limit (35 against 45); no verticalFlex is set.
                p.maxCurl = 120.0f;
                p.bankPerTurnRate = 12.0f;
                p.maxBank = 35.0f;
            });

    /**
     * Read by setupSwimming; its first value, 35, is the lowest of the three species.
     */
    private static final SwimHandling HANDLING =
            new SwimHandling(35, 0.15f, 0.35f, 3.0f, 9.0f, 5.0f, 6.0f, 5.0f);

    /**
     * All goal settings are defaults, shared by every instance.
     */
    private static final PanthalassaHuntGoal.Settings HUNT_SETTINGS = new PanthalassaHuntGoal.Settings();
    private static final PanthalassaSurfaceCruiseGoal.Settings CRUISE_SETTINGS = new PanthalassaSurfaceCruiseGoal.Settings();
    private static final PanthalassaRandomSwimmingGoal.Settings WANDER_SETTINGS = new PanthalassaRandomSwimmingGoal.Settings();
    private static final WaterEdgeAttackGoal.Settings WATER_EDGE_SETTINGS = new WaterEdgeAttackGoal.Settings();


    /**
     * Built once per class and returned by swimAnimation for every instance.
     */
    private static final RawAnimation SWIM =
            RawAnimation.begin().thenLoop("animation.thalassomedon.swimming");

    public CreatureThalassomedon(EntityType<? extends PathfinderMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // Applies the shared handling after the base constructor has run.
        setupSwimming(HANDLING);
    }

    // Players are treated as threats rather than prey.
    private static final PreyRules PREY = PreyRules.of(PreyRules.CEPHALOPODS, PreyRules.DOLPHINS,
                    PreyRules.RABBITS)
            .threats(PreyRules.HUMANOIDS, PreyRules.RAVAGERS)
            .playersAsThreats();

    /**
     * Lists fewer prey groups than the other two species, and large Panthalassa creatures are not
     * listed as threats.
     */
    @Override
    protected PreyRules preyRules() { return PREY; }

    /**
     * The only attack capability enabled here; canBreach and canStalk are not overridden.
     */
    @Override
    public boolean canWaterEdgeAttack() { return true; }

    @Override
    public SwimProfile getSwimProfile() {
        return SWIM_PROFILE;
    }

    @Override
    protected RawAnimation swimAnimation() { return SWIM; }

    /**
     * The only species of the three that names a jaw-open clip.
     */
    @Override
    protected String jawOpenAnimationName() { return "animation.thalassomedon.jaws_open"; }

    @Override
    protected String jawHoldAnimationName() { return "animation.thalassomedon.hold"; }

    @Override
    protected boolean speciesAmphibious() { return false; }
    /**
     * Returns to water like the mosasaurus, unlike the megalodon.
     */
    @Override
    protected boolean speciesReturnsToWater() { return true; }

    @Override
    public void registerGoals() {
        // Uses the PLESIOSAUR type with default settings; it is the only priority-2 goal here.
        this.goalSelector.addGoal(2, new WaterEdgeAttackGoal(this, WaterEdgeAttackGoal.Type.PLESIOSAUR, WATER_EDGE_SETTINGS));

        addHuntingGoals(HUNT_SETTINGS, true);
        // Surface cruising at priority 4 takes precedence over the wander fallback at 5.
        this.goalSelector.addGoal(4, new PanthalassaSurfaceCruiseGoal(this, CRUISE_SETTINGS));
        // Wander fallback at a lower priority than cruising.
        this.goalSelector.addGoal(5, new PanthalassaRandomSwimmingGoal(this, WANDER_SETTINGS));
    }
}

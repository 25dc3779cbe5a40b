/*
 * Configures a marine reptile on PanthalassaCreature with static, shared data. This covers a
 * seven-bone swim chain plus four front-flipper bones, grip and jaw offsets for holding prey,
 * handling numbers, tuned breach settings and a looping swim clip. All instances reuse the same
 * objects, so editing one of them affects every mosasaurus. The constructor applies the handling.
 * registerGoals adds the water-edge and breach goals at priority 2, then the base hunting goals,
 * then wandering at priority 4.
 */
package com.github.selrelix.panthalassa.entity.creature;

import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaBreachAttackGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaHuntGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PreyRules;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.WaterEdgeAttackGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaRandomSwimmingGoal;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimHandling;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animation.RawAnimation;

/**
 * <p>Marine reptile: breaches, strikes at the water's edge, hunts and holds prey in its jaws.</p>
 *
 * @see com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaBreachAttackGoal
 * @see com.github.selrelix.panthalassa.entity.creature.behaviour.combat.WaterEdgeAttackGoal
 */
public class CreatureMosasaurus extends PanthalassaCreature {

    /** The cached per-type swim profile. */
    public static final SwimProfile SWIM_PROFILE = new SwimProfile("mosasaurus", -47.5f, 104.2f, 8, 0, 1.0f)
            .addBone("head", 0.20f, 20, 12)
            .addBone("neck", 0.15f, 15, 10)
            .addBone("body1", 0.25f, 12, 10)
            .addBone("body2", 0.45f, 16, 12)
            .addBone("tail", 0.70f, 22, 15)
            .addBone("tail2", 0.95f, 28, 18)
            .addBone("tail3", 1.20f, 32, 20)
            // Front flippers and their tips.
            .addFlipper("frontflipperl", true)
            .addFlipper("frontflipperr", true)
            .addFlipper("frontflippertipl", false)
            .addFlipper("frontflippertipr", false)
            .configure(p -> {
                // Grip bone and jaw offset.
                p.gripBone = "head";
                // The jaw offsets go with the head grip bone; the thalassomedon's jaw sits much
                // further out, at Z -73.5.
                p.jawZ = -37.0f;
                p.jawY = -2.3f;
                // Where breach-held prey sits.
                p.breachHoldY = -1.2f;
                // The megalodon holds breach prey higher and further out, at Y 3.0 and Z -40.5.
                p.breachHoldZ = -32.0f;
                // Flipper motion.
                p.flipperFlapScale = 0.55f;
                // Only the flippers added with true sweep; turn boost and tuck act on the tips too.
                p.flipperSweep = 0.9f;
                p.flipperTurnBoost = 0.6f;
                p.flipperTuck = 0.5f;
                // Body wave and turning.
                p.waveLength = 8;
                // The amplitudes match the megalodon, but the wave is longer (8 against 7) and the
                // frequencies are slightly lower.
                p.waveIdleFrequency = 0.012f;
                p.waveFrequencyPerSpeed = 0.16f;
                p.waveMaxFrequency = 0.075f;
                p.waveIdleAmplitude = 2.0f;
                p.waveAmplitudePerSpeed = 30.0f;
                p.waveMaxAmplitude = 13.0f;
                // The turn radius (3.5) is wider and the curl (140) larger than the megalodon's
                // 3.0 and 120.
                p.headMinTurnRadius = 3.5f;
                p.maxCurl = 140.0f;
                p.bankPerTurnRate = 12.0f;
                p.maxBank = 45.0f;
                // This is five times the megalodon's verticalFlex of 0.10.
                p.verticalFlex = 0.5f;
            });

    /**
     * Read by setupSwimming in the constructor; the first value, 50, sits between the megalodon's
     * 55 and the thalassomedon's 35.
     */
    private static final SwimHandling HANDLING =
            new SwimHandling(50, 0.20f, 0.45f, 2.5f, 8.5f, 7.0f, 8.0f, 5.0f);

    private static final PanthalassaHuntGoal.Settings HUNT_SETTINGS = new PanthalassaHuntGoal.Settings();
    /**
     * Default water-edge settings, so unlike the megalodon there is no lowered limit on prey
     * speed.
     */
    private static final WaterEdgeAttackGoal.Settings WATER_EDGE_SETTINGS = new WaterEdgeAttackGoal.Settings();
    /**
     * Of the three species, these are the only breach settings changed from their defaults; the
     * megalodon keeps every default.
     */
    private static final PanthalassaBreachAttackGoal.Settings BREACH_SETTINGS =
            new PanthalassaBreachAttackGoal.Settings().configure(s -> {
                s.launchSpeed = 2.6;
                s.crushHeight = 13.0;
                s.returnDepth = 20.0;
            });
    private static final PanthalassaRandomSwimmingGoal.Settings WANDER_SETTINGS = new PanthalassaRandomSwimmingGoal.Settings();


    // RawAnimation constants — built once per species, shared across instances.
    private static final RawAnimation SWIM =
            RawAnimation.begin().thenLoop("animation.mosasaurus.swimming");

    public CreatureMosasaurus(EntityType<? extends PathfinderMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // Applies the shared handling once the base constructor has finished.
        setupSwimming(HANDLING);
    }

    // Players are treated as threats rather than prey.
    private static final PreyRules PREY = PreyRules.of(
            PreyRules.DOLPHINS, PreyRules.SWIMMING_MAMMALS, PreyRules.TURTLES,
            PreyRules.CEPHALOPODS, PreyRules.RABBITS, PreyRules.COELACANTH)
            .threats(PreyRules.LARGE_PANTHALASSA, PreyRules.HUMANOIDS, PreyRules.RAVAGERS)
            .playersAsThreats();

    /**
     * The prey and threat lists are the same as the megalodon's, built once when the class
     * initialises.
     */
    @Override
    protected PreyRules preyRules() { return PREY; }

    /**
     * Paired with the PanthalassaBreachAttackGoal that registerGoals adds.
     */
    @Override
    public boolean canBreach() {
        return true;
    }

    /** Animation played during a breach attack. */
    @Override
    protected String breachAnimationName() {
        return "animation.mosasaurus.breach";
    }

    /** Animation played while holding prey in the jaws. */
    @Override
    protected String jawHoldAnimationName() {
        // Names the clip for holding prey; the megalodon, which sets no grip bone, does not
        // override this hook.
        return "animation.mosasaurus.hold";
    }

    @Override
    public boolean canWaterEdgeAttack() { return true; }

    @Override
    public SwimProfile getSwimProfile() {
        return SWIM_PROFILE;
    }

    /**
     * Returns the shared SWIM clip; the megalodon does not override this hook.
     */
    @Override
    protected RawAnimation swimAnimation() { return SWIM; }

    @Override
    protected boolean speciesAmphibious() { return false; }
    /**
     * Returns true, where the megalodon returns false.
     */
    @Override
    protected boolean speciesReturnsToWater() { return true; }

    @Override
    public void registerGoals() {
        // Priority 2: water-edge attack, then breach attack.
        this.goalSelector.addGoal(2, new WaterEdgeAttackGoal(this, WaterEdgeAttackGoal.Type.PLIOSAUR, WATER_EDGE_SETTINGS));
        // The water-edge goal is added before the breach goal, the reverse of the megalodon's
        // order, and no stalk goal is added.
        this.goalSelector.addGoal(2, new PanthalassaBreachAttackGoal(this, BREACH_SETTINGS));

        // Makes the same hunting call as the other species.
        addHuntingGoals(HUNT_SETTINGS, true);

        // Wandering at priority 4 ranks below both attack goals.
        this.goalSelector.addGoal(4, new PanthalassaRandomSwimmingGoal(this, WANDER_SETTINGS));
    }
}

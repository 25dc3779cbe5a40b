/*
 * Configures a swimming predator species on PanthalassaCreature through static data and overridden
 * hooks: a bone-chain swim profile, handling numbers, prey and threat rules, animation and texture
 * names, and a goal list. Every instance shares the same profile, settings and prey objects, so
 * editing one of them changes every megalodon. The constructor applies the handling. registerGoals
 * wires stalk, breach and water-edge goals at priority 2, then the base hunting goals, then
 * wandering at priority 4.
 */
package com.github.selrelix.panthalassa.entity.creature;

import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaBreachAttackGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaHuntGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaStalkGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PreyRules;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.WaterEdgeAttackGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaRandomSwimmingGoal;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimHandling;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * <p>Apex shark: stalks, breaches, strikes at the water's edge and hunts.</p>
 *
 * @see com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaBreachAttackGoal
 * @see com.github.selrelix.panthalassa.entity.creature.behaviour.combat.WaterEdgeAttackGoal
 */
public class CreatureMegalodon extends PanthalassaCreature {

    /** The cached per-type swim profile. */
    public static final SwimProfile SWIM_PROFILE = new SwimProfile("megalodon", -49.0f, 78.6f, 10, 0, 1.0f)
            .addBone("head", 0.12f, 8, 3)
            .addBone("neck", 0.10f, 6, 2)
            .addBone("body", 0.30f, 12, 3)
            .addBone("tail1", 0.65f, 22, 4)
            .addBone("tail2", 0.95f, 28, 4)
            .addBone("tail3", 1.25f, 32, 5)
            .configure(p -> {
                // Only the breach-hold offsets are set here; unlike the mosasaurus and
                // thalassomedon, no gripBone or jaw offsets are given.
                p.breachHoldY = 3.0f;
                p.breachHoldZ = -40.5f;
                // The amplitudes match the mosasaurus, but the wave is shorter (7 against 8) and
                // every frequency is slightly higher.
                p.waveLength = 7;
                p.waveIdleFrequency = 0.014f;
                p.waveFrequencyPerSpeed = 0.17f;
                p.waveMaxFrequency = 0.08f;
                p.waveIdleAmplitude = 2.0f;
                p.waveAmplitudePerSpeed = 30.0f;
                p.waveMaxAmplitude = 13.0f;
                // Turns are tighter than the mosasaurus (radius 3.0 against 3.5), with less curl
                // allowed (120 against 140).
                p.headMinTurnRadius = 3.0f;
                p.maxCurl = 120.0f;
                p.bankPerTurnRate = 12.0f;
                p.maxBank = 45.0f;
                p.verticalFlex = 0.10f;
            });

    /**
     * Read by setupSwimming in the constructor; its first value, 55, is the highest of the three
     * species.
     */
    private static final SwimHandling HANDLING =
            new SwimHandling(55, 0.22f, 0.50f, 2.0f, 7.5f, 7.0f, 8.0f, 4.5f);
    /**
     * Default settings, shared by every instance's goals because each goal is built with the same
     * static reference.
     */
    private static final PanthalassaHuntGoal.Settings HUNT_SETTINGS = new PanthalassaHuntGoal.Settings();
    private static final PanthalassaBreachAttackGoal.Settings BREACH_SETTINGS = new PanthalassaBreachAttackGoal.Settings();
    private static final PanthalassaStalkGoal.Settings STALK_SETTINGS = new PanthalassaStalkGoal.Settings();
    private static final PanthalassaRandomSwimmingGoal.Settings WANDER_SETTINGS = new PanthalassaRandomSwimmingGoal.Settings();
    private static final WaterEdgeAttackGoal.Settings WATER_EDGE_SETTINGS = new WaterEdgeAttackGoal.Settings()
            // Only slow prey is taken at the water's edge.
            .configure(s -> s.maxPreySpeed = 0.45);


    public CreatureMegalodon(EntityType<? extends PathfinderMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // Runs after super returns, so anything the base constructor does happens before this
        // handling is applied.
        setupSwimming(HANDLING);
    }
    @Override
    protected boolean speciesKeepsSwimming() { return true; }

    // Players are treated as threats rather than prey.
    private static final PreyRules PREY = PreyRules.of(
            PreyRules.DOLPHINS, PreyRules.SWIMMING_MAMMALS, PreyRules.TURTLES,
            PreyRules.CEPHALOPODS, PreyRules.RABBITS, PreyRules.COELACANTH)
            .threats(PreyRules.LARGE_PANTHALASSA, PreyRules.HUMANOIDS, PreyRules.RAVAGERS)
            .playersAsThreats();

    /**
     * PREY is static, so it exists before any instance does, even though it is declared after the
     * constructor.
     */
    @Override
    protected PreyRules preyRules() { return PREY; }

    /**
     * Paired with the breach goal that registerGoals adds.
     */
    @Override
    public boolean canBreach() {
        return true;
    }

    /** Animation played during a breach attack. */
    @Override
    protected String breachAnimationName() {
        return "animation.megalodon.breach";
    }

    @Override
    public boolean canWaterEdgeAttack() {
        return true;
    }

    /**
     * The only species here that stalks, matching its PanthalassaStalkGoal registration.
     */
    @Override
    public boolean canStalk() { return true; }

    @Override
    public SwimProfile getSwimProfile() {
        return SWIM_PROFILE;
    }

    /** Three color variants: white, pink, green. */
    @Override
    protected String[] textureVariants() {
        // A fresh array is built on every call, so a caller that changes it cannot alter later
        // results.
        return new String[] { "megalodon_white", "megalodon_pink", "megalodon_green" };
    }

    @Override
    public boolean rendersFullBright() { return true; }

    /**
     * Neither amphibious nor returning to water.
     */
    @Override
    protected boolean speciesAmphibious() { return false; }
    /**
     * The mosasaurus and thalassomedon both return true here.
     */
    @Override
    protected boolean speciesReturnsToWater() { return false; }

    @Override
    public void registerGoals() {
        // Priority 2: stalk, breach and water-edge attacks.
        this.goalSelector.addGoal(2, new PanthalassaStalkGoal(this, STALK_SETTINGS));
        // All three goals share priority 2 and are added in the order stalk, breach, then
        // water-edge.
        this.goalSelector.addGoal(2, new PanthalassaBreachAttackGoal(this, BREACH_SETTINGS));
        // Uses the SHARK type, where the mosasaurus uses PLIOSAUR and the thalassomedon
        // PLESIOSAUR.
        this.goalSelector.addGoal(2, new WaterEdgeAttackGoal(this, WaterEdgeAttackGoal.Type.SHARK, WATER_EDGE_SETTINGS));

        // All three species pass true here; the hunting goals and their priorities come from the
        // base class.
        addHuntingGoals(HUNT_SETTINGS, true);

        // Priority 4 ranks below the attack goals, because the goal selector prefers lower
        // numbers.
        this.goalSelector.addGoal(4, new PanthalassaRandomSwimmingGoal(this, WANDER_SETTINGS));
    }

}

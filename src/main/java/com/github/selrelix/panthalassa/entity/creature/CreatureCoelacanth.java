/*
 * Defines a fish that hunts one prey group, flees and wanders over a short range. Its swim
 * profile, handling, goal settings and prey rules are static, built once when the class loads and
 * shared by every instance. The constructor gives the handling to the base class, and
 * registerGoals turns the settings into hunting, flee and wander goals.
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

public class CreatureCoelacanth extends PanthalassaCreature {

	/**
	 * Four bones run from head to tail, and their first value grows from 0.08 to 1.20. configure
	 * then overrides the wave, turn, bank and flex fields on the built profile.
	 */
	public static final SwimProfile SWIM_PROFILE =
			new SwimProfile("coelacanth", -14f, 18.5f, 3.6f, 0f, 1f)
					.addBone("head_1",      0.08f, 6f,  3f)
					.addBone("main_body",   0.20f, 8f,  3f)
					.addBone("lower_body_1",0.70f, 20f, 3f)
					.addBone("lower_body_2",1.20f, 30f, 4f)
					.configure(s -> {
						s.waveLength = 2.0f;
						s.waveIdleFrequency      = 0.02f;
						s.waveFrequencyPerSpeed  = 0.30f;
						s.waveMaxFrequency       = 0.10f;
						s.waveIdleAmplitude      = 2f;
						s.waveAmplitudePerSpeed  = 30f;
						s.waveMaxAmplitude       = 10f;
						s.headMinTurnRadius      = 0.7f;
						s.maxCurl                = 70f;
						s.bankPerTurnRate        = 5f;
						s.maxBank                = 30f;
						s.verticalFlex           = 0.10f;
					});

	/**
	 * These are positional values whose meaning is set by SwimHandling's constructor. One instance
	 * serves every coelacanth.
	 */
	private static final SwimHandling HANDLING = new SwimHandling(
			25.0f,
			0.08f,
			0.220f,
			0.6f,
			1.8f,
			10.0f,
			12.0f,
			2.0f);

	@Override
	protected PreyRules preyRules() { return PREY; }
	@Override
	protected int hungerAfterMealTicks() { return 400; }

	private static final PanthalassaHuntGoal.Settings HUNT_SETTINGS = new PanthalassaHuntGoal.Settings();
	private static final PanthalassaFleeGoal.Settings FLEE_SETTINGS = new PanthalassaFleeGoal.Settings();
	/**
	 * Only radius, height and minDistance are changed; every other wander field keeps its Settings
	 * default.
	 */
	private static final PanthalassaRandomSwimmingGoal.Settings WANDER_SETTINGS =
			new PanthalassaRandomSwimmingGoal.Settings().configure(s -> { s.radius = 16; s.height = 4; s.minDistance = 6; });

	/**
	 * preyRules reads this field at run time, after class initialisation, so it can be declared
	 * below its getter.
	 */
	private static final PreyRules PREY = PreyRules.of(PreyRules.ANGLERFISH);

	public CreatureCoelacanth(EntityType<? extends PathfinderMob> entityType, Level level) {
		super(entityType, level);
		setupSwimming(HANDLING);
	}

	@Override
	public SwimProfile getSwimProfile() { return SWIM_PROFILE; }
	@Override
	protected boolean speciesFlees() { return true; }
	@Override
	protected boolean speciesAmphibious() { return false; }
	@Override
	protected boolean speciesReturnsToWater() { return false; }
	@Override
	protected String[] textureVariants() { return new String[]{"coelacanth_1", "coelacanth_2", "coelacanth_3"}; }
	@Override
	public void registerGoals() {
		// This passes false where the larger hunters in these classes pass true; addHuntingGoals
		// decides what the flag switches.
		addHuntingGoals(HUNT_SETTINGS, false);
		// The goal selector favours lower numbers, so fleeing at 2 outranks wandering at 4.
		this.goalSelector.addGoal(2, new PanthalassaFleeGoal(this, FLEE_SETTINGS));
		this.goalSelector.addGoal(4, new PanthalassaRandomSwimmingGoal(this, WANDER_SETTINGS));
	}
}

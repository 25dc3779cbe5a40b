/*
 * Defines a biting hunter that can stalk, strike at the water's edge, hunt and wander, and it
 * keeps swimming instead of stopping. canStalk and canWaterEdgeAttack return true to match the
 * stalk and water-edge goals registered in registerGoals. All settings, the profile, the handling
 * and the prey rules are static and shared. The constructor passes the handling to the base class.
 */
package com.github.selrelix.panthalassa.entity.creature;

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

public class CreatureHelicoprion extends PanthalassaCreature {

	/**
	 * Six bones go head to tail, with the first value growing to 1.25 along the tail.
	 */
	public static final SwimProfile SWIM_PROFILE =
			new SwimProfile("helicoprion", -58f, 78.6f, 10.8f, 0f, 1f)
					.addBone("head",  0.12f, 8f,  3f)
					.addBone("neck",  0.10f, 6f,  2f)
					.addBone("body",  0.30f, 12f, 3f)
					.addBone("tail1", 0.65f, 22f, 4f)
					.addBone("tail2", 0.95f, 28f, 4f)
					.addBone("tail3", 1.25f, 32f, 5f)
					.configure(s -> {
						s.waveLength = 7.5f;
						s.waveIdleFrequency      = 0.014f;
						s.waveFrequencyPerSpeed  = 0.17f;
						s.waveMaxFrequency       = 0.08f;
						s.waveIdleAmplitude      = 2f;
						s.waveAmplitudePerSpeed  = 30f;
						s.waveMaxAmplitude       = 13f;
						s.headMinTurnRadius      = 3.0f;
						s.maxCurl                = 120f;
						s.bankPerTurnRate        = 12f;
						s.maxBank                = 45f;
						s.verticalFlex           = 0.10f;
					});

	/**
	 * These are positional values set by SwimHandling's constructor, and one instance serves every
	 * helicoprion.
	 */
	private static final SwimHandling HANDLING = new SwimHandling(
			50.0f,
			0.20f,
			0.450f,
			2.0f,
			7.5f,
			7.0f,
			8.0f,
			4.5f);

	/**
	 * The prey list includes coelacanths. The threats list names nautiloids and basilosaurus
	 * alongside humanoids and ravagers, and playersAsThreats adds players.
	 */
	private static final PreyRules PREY =
			PreyRules.of(PreyRules.CEPHALOPODS, PreyRules.DOLPHINS, PreyRules.COELACANTH)
					.threats(PreyRules.NAUTILOIDS, PreyRules.BASILOSAURUS,
							PreyRules.HUMANOIDS, PreyRules.RAVAGERS)
					.playersAsThreats();

	@Override
	protected PreyRules preyRules() { return PREY; }
	@Override
	protected String attackAnimationName() { return "animation.helicoprion.bite"; }
	@Override
	public boolean canWaterEdgeAttack() { return true; }
	@Override
	public boolean canStalk() { return true; }

	private static final PanthalassaHuntGoal.Settings HUNT_SETTINGS = new PanthalassaHuntGoal.Settings();
	private static final PanthalassaStalkGoal.Settings STALK_SETTINGS = new PanthalassaStalkGoal.Settings();
	private static final PanthalassaRandomSwimmingGoal.Settings WANDER_SETTINGS = new PanthalassaRandomSwimmingGoal.Settings();
	/**
	 * Only maxPreySpeed is changed, to 0.45; every other water-edge field keeps its Settings
	 * default.
	 */
	private static final WaterEdgeAttackGoal.Settings WATER_EDGE_SETTINGS =
			new WaterEdgeAttackGoal.Settings().configure(s -> s.maxPreySpeed = 0.45);

	public CreatureHelicoprion(EntityType<? extends PathfinderMob> entityType, Level level) {
		super(entityType, level);
		setupSwimming(HANDLING);
	}

	@Override
	public SwimProfile getSwimProfile() { return SWIM_PROFILE; }
	@Override
	protected boolean speciesKeepsSwimming() { return true; }
	@Override
	protected boolean speciesAmphibious() { return false; }
	@Override
	protected boolean speciesReturnsToWater() { return false; }
	@Override
	public void registerGoals() {
		// The stalk and water-edge goals share priority 2. In the vanilla goal selector, a running
		// goal is replaced only by one with a strictly lower number, so neither can interrupt the
		// other once it has started.
		this.goalSelector.addGoal(2, new PanthalassaStalkGoal(this, STALK_SETTINGS));
		// This uses the SHARK style of water-edge attack.
		this.goalSelector.addGoal(2, new WaterEdgeAttackGoal(this, WaterEdgeAttackGoal.Type.SHARK, WATER_EDGE_SETTINGS));
		addHuntingGoals(HUNT_SETTINGS, true);
		this.goalSelector.addGoal(4, new PanthalassaRandomSwimmingGoal(this, WANDER_SETTINGS));
	}
}

/*
 * Defines a hunter with a wide prey list and no flee goal: it either hunts or wanders. Its
 * profile, handling, goal settings and prey rules are static and built once. The constructor
 * passes the handling to the base class, and registerGoals builds the goals from the static
 * settings. This matters because Minecraft's Mob constructor calls registerGoals before any
 * subclass instance fields are set.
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

public class CreatureDunkleosteus extends PanthalassaCreature {

	/**
	 * There are six bones and six fins, and widthScale is set explicitly to 1.0. The first bone
	 * value dips from 0.12 at the head to 0.10 at the neck, then grows to 1.20 at tail3. The fins
	 * come in pairs with matching values: front pair one uses 22 and true, front pair two uses 14
	 * and -0.12, and both back fins use 12 and 0.30.
	 */
	public static final SwimProfile SWIM_PROFILE =
			new SwimProfile("dunkleosteus", -38f, 92.6f, 8f, 0f, 1.5f).widthScale(1.0f)
					.addBone("head",                   0.12f, 8f,  3f)
					.addBone("neck",                   0.10f, 6f,  2f)
					.addBone("body",                   0.25f, 12f, 3f)
					.addBone("tail1",                  0.60f, 20f, 4f)
					.addBone("tail2",                  0.90f, 25f, 4f)
					.addBone("tail3",                  1.20f, 30f, 5f)
					.addFin("rightfrontfin1",  22f,  0.00f, true)
					.addFin("leftfrontfin1",   22f,  0.00f, true)
					.addFin("rightfrontfin2",  14f, -0.12f, false)
					.addFin("leftfrontfin2",   14f, -0.12f, false)
					.addFin("backrightfin",    12f,  0.30f, false)
					.addFin("backrightfin2",   12f,  0.30f, false)
					.configure(s -> {
						s.waveLength = 10f;
						s.waveIdleFrequency      = 0.012f;
						s.waveFrequencyPerSpeed  = 0.15f;
						s.waveMaxFrequency       = 0.07f;
						s.waveIdleAmplitude      = 2f;
						s.waveAmplitudePerSpeed  = 28f;
						s.waveMaxAmplitude       = 12f;
						s.headMinTurnRadius      = 4.5f;
						s.maxCurl                = 110f;
						s.bankPerTurnRate        = 12f;
						s.maxBank                = 40f;
						s.verticalFlex           = 0.10f;
					});

	/**
	 * These are positional values defined by SwimHandling's constructor, and one instance is
	 * shared by every dunkleosteus.
	 */
	private static final SwimHandling HANDLING = new SwimHandling(
			45.0f,
			0.18f,
			0.420f,
			3.0f,
			10.0f,
			6.0f,
			7.0f,
			5.0f);

	@Override
	protected PreyRules preyRules() { return PREY; }

	private static final PanthalassaHuntGoal.Settings HUNT_SETTINGS = new PanthalassaHuntGoal.Settings();
	/**
	 * The wander settings are left at their defaults, unlike the coelacanth's tighter radius.
	 */
	private static final PanthalassaRandomSwimmingGoal.Settings WANDER_SETTINGS = new PanthalassaRandomSwimmingGoal.Settings();

	public CreatureDunkleosteus(EntityType<? extends PathfinderMob> entityType, Level level) {
		super(entityType, level);
		setupSwimming(HANDLING);
	}

	@Override
	public SwimProfile getSwimProfile() { return SWIM_PROFILE; }
	@Override
	protected boolean speciesAmphibious() { return false; }
	@Override
	protected boolean speciesReturnsToWater() { return false; }
	@Override
	protected String[] textureVariants() {
		return new String[]{"dunkleosteus_blue", "dunkleosteus_brown", "dunkleosteus_green"};
	}
	@Override
	public void registerGoals() {
		// No flee goal is added, so this species gets no fleeing behaviour from registerGoals.
		addHuntingGoals(HUNT_SETTINGS, true);
		this.goalSelector.addGoal(4, new PanthalassaRandomSwimmingGoal(this, WANDER_SETTINGS));
	}

	/**
	 * The prey list mixes sea mammals, turtles, cephalopods, coelacanths and archelons. The
	 * threats list and the playersAsThreats call are kept apart from the prey list. Because the
	 * field is static, it is ready before preyRules is first called, even though it is declared
	 * last.
	 */
	private static final PreyRules PREY =
			PreyRules.of(
							PreyRules.DOLPHINS, PreyRules.SWIMMING_MAMMALS, PreyRules.TURTLES,
							PreyRules.CEPHALOPODS, PreyRules.COELACANTH,
							PreyRules.ARCHELON)
					.threats(PreyRules.LARGE_PANTHALASSA, PreyRules.HUMANOIDS, PreyRules.RAVAGERS)
					.playersAsThreats();
}

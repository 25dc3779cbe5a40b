/*
 * Defines a large filter-shaped swimmer that hunts and wanders with a custom attack clip. It has
 * no preyRules override, so whatever the base class supplies decides its targets. Its profile,
 * handling and goal settings are static and shared, and the constructor passes the handling to the
 * base class.
 */
package com.github.selrelix.panthalassa.entity.creature;

import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaHuntGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaRandomSwimmingGoal;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimHandling;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class CreatureLeedsichthys extends PanthalassaCreature {

	/**
	 * widthScale is 1.2. Six bones run from 0.06 to 1.40 in their first value, and four fins carry
	 * names on the right side only. The wave settings pair low frequencies (idle 0.008, cap 0.045)
	 * with the largest amplitude per speed in these classes, 45.
	 */
	public static final SwimProfile SWIM_PROFILE =
			new SwimProfile("leedsichthys", -29.5f, 98.7f, 9f, 0f, 1.5f).widthScale(1.2f)
					.addBone("head",      0.06f, 4f, 3f)
					.addBone("body",      0.08f, 4f, 2f)
					.addBone("bodymid1",  0.15f, 6f, 3f)
					.addBone("bodymid2",  0.35f, 9f, 3f)
					.addBone("tail1",     0.75f, 18f, 4f)
					.addBone("tail2",     1.40f, 30f, 5f)
					.addFin("rightfrontfin1",  14f, 0.00f, true)
					.addFin("rightfrontfin3",  14f, 0.00f, true)
					.addFin("rightfrontfin2",   9f, -0.12f, false)
					.addFin("rightfrontfin4",   9f, -0.12f, false)
					.configure(s -> {
						s.waveLength = 11f;
						s.waveIdleFrequency      = 0.008f;
						s.waveFrequencyPerSpeed  = 0.08f;
						s.waveMaxFrequency       = 0.045f;
						s.waveIdleAmplitude      = 3f;
						s.waveAmplitudePerSpeed  = 45f;
						s.waveMaxAmplitude       = 16f;
						s.headMinTurnRadius      = 5.0f;
						s.maxCurl                = 75f;
						s.bankPerTurnRate        = 10f;
						s.maxBank                = 30f;
						s.verticalFlex           = 0.10f;
					});

	/**
	 * These are positional values set by SwimHandling's constructor, shared by every leedsichthys.
	 */
	private static final SwimHandling HANDLING = new SwimHandling(
			33.0f,
			0.15f,
			0.300f,
			8.0f,
			14.0f,
			2.0f,
			3.5f,
			8.0f);

	@Override
	protected String attackAnimationName() { return "animation.leedsichthys.attacking"; }

	private static final PanthalassaHuntGoal.Settings HUNT_SETTINGS = new PanthalassaHuntGoal.Settings();
	private static final PanthalassaRandomSwimmingGoal.Settings WANDER_SETTINGS = new PanthalassaRandomSwimmingGoal.Settings();

	public CreatureLeedsichthys(EntityType<? extends PathfinderMob> entityType, Level level) {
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
	public void registerGoals() {
		// The hunting goals are added with true, but their targets come from the inherited
		// preyRules, because this class does not override it.
		addHuntingGoals(HUNT_SETTINGS, true);
		this.goalSelector.addGoal(4, new PanthalassaRandomSwimmingGoal(this, WANDER_SETTINGS));
	}
}

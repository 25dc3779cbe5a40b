/*
 * Defines a flipper-driven hunter that can strike at the water's edge, grip prey in its jaws, hunt
 * and wander, and it returns to water. The static profile uses flippers instead of body-wave
 * settings and names the grip bone and jaw offset. The animation-name overrides give the base
 * class its jaw clips. registerGoals adds the water-edge attack at 2 ahead of the hunting goals
 * and wandering at 4.
 */
package com.github.selrelix.panthalassa.entity.creature;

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

public class CreatureKronosaurus extends PanthalassaCreature {

	/**
	 * There are nine bones and four flippers. The first bone value falls from 0.30 to 0.15 at the
	 * torso, then rises to 1.35 at tail_section_4. No wave fields are configured, so they keep
	 * their SwimProfile defaults; only the grip, jaw and flipper fields change.
	 */
	public static final SwimProfile SWIM_PROFILE =
			new SwimProfile("kronosaurus", -37.6f, 58.9f, 5f, 2f, 2f)
					.addBone("neck_main",        0.30f, 25f, 20f)
					.addBone("neck",             0.20f, 20f, 15f)
					.addBone("torso",            0.15f, 15f, 12f)
					.addBone("lower_torso",      0.35f, 20f, 15f)
					.addBone("lower_torso_tail", 0.60f, 25f, 20f)
					.addBone("tail_section_1",   0.80f, 30f, 25f)
					.addBone("tail_section_2",   0.90f, 30f, 25f)
					.addBone("tail_section_3",   1.15f, 35f, 25f)
					.addBone("tail_section_4",   1.35f, 40f, 25f)
					.addFlipper("left_flipper_front",  true)
					.addFlipper("right_flipper_front", true)
					.addFlipper("left_flipper_back2",  true)
					.addFlipper("right_flipper_back",  true)
					.configure(s -> {
						s.gripBone = "neck_main";
						s.jawZ = -30.5f;
						s.jawY = 0.65f;
						s.flipperFlapScale = 1.35f;
						s.flipperSweep     = 0.80f;
						s.flipperTurnBoost = 0.40f;
					});

	/**
	 * The field is named IDLE, but swimAnimation returns it as the looping swim clip.
	 */
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.kronosaurus.idle");

	/**
	 * These are positional values set by SwimHandling's constructor, shared by every kronosaurus.
	 */
	private static final SwimHandling HANDLING = new SwimHandling(
			50.0f,
			0.21f,
			0.450f,
			2.5f,
			9.0f,
			7.0f,
			8.0f,
			5.0f);

	@Override
	protected PreyRules preyRules() { return PREY; }
	@Override
	public boolean canWaterEdgeAttack() { return true; }
	@Override
	protected String jawOpenAnimationName() { return "animation.kronosaurus.jaws_open"; }
	@Override
	protected String jawHoldAnimationName() { return "animation.kronosaurus.hold"; }

	private static final PanthalassaHuntGoal.Settings HUNT_SETTINGS = new PanthalassaHuntGoal.Settings();
	private static final WaterEdgeAttackGoal.Settings WATER_EDGE_SETTINGS = new WaterEdgeAttackGoal.Settings();
	private static final PanthalassaRandomSwimmingGoal.Settings WANDER_SETTINGS = new PanthalassaRandomSwimmingGoal.Settings();

	/**
	 * The list matches the dunkleosteus prey list, except that it adds RABBITS and drops ARCHELON;
	 * its threats are the same.
	 */
	private static final PreyRules PREY =
			PreyRules.of(
							PreyRules.DOLPHINS, PreyRules.SWIMMING_MAMMALS, PreyRules.TURTLES,
							PreyRules.CEPHALOPODS, PreyRules.RABBITS, PreyRules.COELACANTH)
					.threats(PreyRules.LARGE_PANTHALASSA, PreyRules.HUMANOIDS, PreyRules.RAVAGERS)
					.playersAsThreats();

	public CreatureKronosaurus(EntityType<? extends PathfinderMob> entityType, Level level) {
		super(entityType, level);
		setupSwimming(HANDLING);
	}

	@Override
	public SwimProfile getSwimProfile() { return SWIM_PROFILE; }
	@Override
	protected RawAnimation swimAnimation() { return IDLE; }
	@Override
	protected boolean speciesAmphibious() { return false; }
	@Override
	protected boolean speciesReturnsToWater() { return true; }
	@Override
	public void registerGoals() {
		// This uses the PLIOSAUR style of water-edge attack with default settings.
		this.goalSelector.addGoal(2, new WaterEdgeAttackGoal(this, WaterEdgeAttackGoal.Type.PLIOSAUR, WATER_EDGE_SETTINGS));
		addHuntingGoals(HUNT_SETTINGS, true);
		this.goalSelector.addGoal(4, new PanthalassaRandomSwimmingGoal(this, WANDER_SETTINGS));
	}
}

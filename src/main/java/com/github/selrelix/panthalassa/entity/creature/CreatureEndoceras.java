/*
 * Defines a rigid swimmer that seizes prey with a grab as well as hunting and wandering. The
 * static profile sets a grip bone and jaw offset for the grab, and the animation-name overrides
 * give the base class its hold and strike clips. registerGoals adds the grab goal first at
 * priority 2, then the hunting goals, then wandering at 4.
 */
package com.github.selrelix.panthalassa.entity.creature;

import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaGrabGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaHuntGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PreyRules;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaRandomSwimmingGoal;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimHandling;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animation.RawAnimation;

/**
 * Endoceras: a rigid swimmer. It adds no bones, turns its body wave off and attacks with a
 * grab.
 */
public class CreatureEndoceras extends PanthalassaCreature {

	/**
	 * The int -50 is widened to float. gripBone names a bone that is never added with addBone, and
	 * jawZ and jawY place the jaw relative to it. Only the amplitudes and bank fields are changed,
	 * so the wave length and frequencies keep their defaults.
	 */
	public static final SwimProfile SWIM_PROFILE =
			new SwimProfile("endoceras", -50, 84.6f, 8f, 0f, 1f)
					.configure(s -> {
						s.gripBone = "head";
						s.jawZ = -36f;
						s.jawY = 6.5f;
						// Endoceras is rigid - the body does not undulate
						s.waveIdleAmplitude = 0f;
						s.waveAmplitudePerSpeed = 0f;
						s.waveMaxAmplitude = 0f;
						s.bankPerTurnRate = 6f;
						s.maxBank = 25f;
					});

	/**
	 * This looping clip is returned by swimAnimation in place of the base class's choice.
	 */
	private static final RawAnimation SWIM = RawAnimation.begin().thenLoop("animation.endoceras.swimming");

	/**
	 * These are positional values set by SwimHandling's constructor, shared by every endoceras.
	 */
	private static final SwimHandling HANDLING = new SwimHandling(
			30.0f,
			0.12f,
			0.280f,
			2.0f,
			6.0f,
			6.0f,
			7.0f,
			4.0f);

	@Override
	protected PreyRules preyRules() { return PREY; }
	@Override
	protected String grabHoldAnimationName() { return "animation.endoceras.grabbing"; }
	@Override
	protected String grabStrikeAnimationName() { return "animation.endoceras.grab_attack"; }

	private static final PanthalassaHuntGoal.Settings HUNT_SETTINGS = new PanthalassaHuntGoal.Settings();
	private static final PanthalassaGrabGoal.Settings GRAB_SETTINGS = new PanthalassaGrabGoal.Settings();
	private static final PanthalassaRandomSwimmingGoal.Settings WANDER_SETTINGS = new PanthalassaRandomSwimmingGoal.Settings();

	private static final PreyRules PREY =
			PreyRules.of(PreyRules.DOLPHINS, PreyRules.SWIMMING_MAMMALS, PreyRules.CEPHALOPODS)
					.threats(PreyRules.HUMANOIDS, PreyRules.RAVAGERS)
					.playersAsThreats();

	public CreatureEndoceras(EntityType<? extends PathfinderMob> entityType, Level level) {
		super(entityType, level);
		setupSwimming(HANDLING);
	}

	@Override
	public SwimProfile getSwimProfile() { return SWIM_PROFILE; }
	@Override
	protected RawAnimation swimAnimation() { return SWIM; }
	@Override
	protected boolean speciesAmphibious() { return false; }
	@Override
	protected boolean speciesReturnsToWater() { return false; }
	@Override
	public void registerGoals() {
		// The grab goal sits at priority 2, while the priority of the hunting goals is set inside
		// addHuntingGoals.
		this.goalSelector.addGoal(2, new PanthalassaGrabGoal(this, GRAB_SETTINGS));
		addHuntingGoals(HUNT_SETTINGS, true);
		this.goalSelector.addGoal(4, new PanthalassaRandomSwimmingGoal(this, WANDER_SETTINGS));
	}
}

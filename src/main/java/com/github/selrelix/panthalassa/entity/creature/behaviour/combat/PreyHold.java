package com.github.selrelix.panthalassa.entity.creature.behaviour.combat;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * Holds prey alive while a predator has it: damage that would kill the prey
 * is capped so it keeps at least one hit point, and the hold is marked
 * doomed. {@link #finish} then delivers the killing blow from the predator.
 * If the predator dies or is removed, the hold is released.
 */
public final class PreyHold {
	/** Enough to finish anything. */
	private static final float FINISHING_DAMAGE = 1_000_000F;

	private record Hold(PanthalassaCreature predator, boolean doomed) {
	}

	/**
	 * Weak keys keep a hold from pinning the prey entity in memory.
	 */
	private static final Map<LivingEntity, Hold> HOLDS = new WeakHashMap<>();

	private PreyHold() {
	}

	/** Start holding the prey for the given predator. */
	public static void protect(LivingEntity prey, PanthalassaCreature predator) {
		HOLDS.put(prey, new Hold(predator, false));
	}

	/** Capping hook: damage that would leave less than one hit point
	 *  (absorption included) is cut down, and the hold is marked doomed so
	 *  {@link #finish} has something to deliver. */
	public static float capDamage(LivingEntity prey, float damage) {
		Hold hold = HOLDS.get(prey);
		if (hold == null) return damage;
		if (!hold.predator.isAlive() || hold.predator.isRemoved()) {
			// The predator is gone: release the hold.
			HOLDS.remove(prey);
			return damage;
		}
		float remaining = prey.getHealth() + prey.getAbsorptionAmount();
		// With 10 health and no absorption, 12 damage is cut to 9, leaving 1. Exactly 9 leaves 1 and
		// passes uncut without dooming the hold.
		if (damage <= remaining - 1F) return damage;
		HOLDS.put(prey, new Hold(hold.predator, true));
		// Remaining health already below 1 lets no damage through.
		return Math.max(0F, remaining - 1F);
	}

	/** Release the hold and, if it was doomed and the prey still lives,
	 *  deliver the finishing blow from the predator. */
	public static void finish(LivingEntity prey) {
		Hold hold = HOLDS.remove(prey);
		// A hold that was never doomed is released with no damage.
		if (hold == null || !hold.doomed || !prey.isAlive()) return;
		prey.hurt(hold.predator.damageSources().mobAttack(hold.predator),
				FINISHING_DAMAGE);
	}
}

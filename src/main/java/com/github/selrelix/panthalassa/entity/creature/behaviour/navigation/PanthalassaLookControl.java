package com.github.selrelix.panthalassa.entity.creature.behaviour.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.LookControl;

/**
 * A look control that does nothing, so the mob never turns its head toward look
 * targets on its own.
 */
public class PanthalassaLookControl extends LookControl {

    public PanthalassaLookControl(Mob mob) {
        super(mob);
    }

    /**
     * Skipping super.tick() means look targets set by goals never rotate the head.
     */
    @Override
    public void tick() {
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.JumpControl (not the game): a jump asked
// for this tick lifts the mob off the ground.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class JumpControl {
    private static final double JUMP_POWER = 0.42D;
    private final Mob mob;
    private boolean jump;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    public void jump() {
        this.jump = true;
    }

    public void tick() {
        // The game only sets the mob's jumping flag here and lets LivingEntity do the lift. This
        // stub sets the 0.42 upward motion itself.
        if (this.jump && this.mob.onGround()) {
            Vec3 motion = this.mob.getDeltaMovement();
            this.mob.setDeltaMovement(motion.x, JUMP_POWER, motion.z);
            this.mob.setOnGround(false);
        }
        this.jump = false;
    }
}

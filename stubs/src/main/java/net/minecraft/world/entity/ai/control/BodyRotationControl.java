// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.BodyRotationControl (not the game): a
// moving mob's body takes its heading; a still one turns its body toward its head, at most 75 degrees off.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class BodyRotationControl {
    private final Mob mob;

    public BodyRotationControl(Mob mob) {
        this.mob = mob;
    }

    public void clientTick() {
        Vec3 motion = this.mob.getDeltaMovement();
        if (motion.x * motion.x + motion.z * motion.z > 2.5E-7D) {
            this.mob.yBodyRot = this.mob.getYRot();
        } else {
            // Unlike the game, a still body snaps to within 75 degrees of the head at once instead
            // of easing over after a pause.
            float off = Mth.wrapDegrees(this.mob.yBodyRot - this.mob.yHeadRot);
            this.mob.yBodyRot = this.mob.yHeadRot + Mth.clamp(off, -75.0F, 75.0F);
        }
    }
}

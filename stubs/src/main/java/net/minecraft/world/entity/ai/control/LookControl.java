// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl (not the game): with no look
// target of its own here, it eases the head back toward the body's heading.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void tick() {
        float error = Mth.wrapDegrees(this.mob.yBodyRot - this.mob.yHeadRot);
        this.mob.yHeadRot += Mth.clamp(error, -10.0F, 10.0F);
    }
}

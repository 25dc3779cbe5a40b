// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl (not the game): holds the
// wanted position; its tick turns the mob toward it and sets the forward speed for travel.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.operation = Operation.MOVE_TO;
    }

    public void tick() {
        if (this.operation != Operation.MOVE_TO) {
            this.mob.setZza(0.0F);
            return;
        }
        this.operation = Operation.WAIT;
        double dx = this.wantedX - this.mob.getX();
        double dy = this.wantedY - this.mob.getY();
        double dz = this.wantedZ - this.mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7D) {
            this.mob.setZza(0.0F);
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        float turn = Mth.clamp(Mth.wrapDegrees(yaw - this.mob.getYRot()), -90.0F, 90.0F);
        this.mob.setYRot(this.mob.getYRot() + turn);
        this.mob.setSpeed((float) (this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        // The game compares dy with the mob's step height rather than 1.0. It also jumps onto
        // blocks whose shape rises above the mob's feet.
        if (dy > 1.0D && dx * dx + dz * dz < Math.max(1.0F, this.mob.getBbWidth())) {
            this.mob.getJumpControl().jump();
        }
    }

    /**
     * The game's Operation also has STRAFE and JUMPING, and tick handles both.
     */
    public enum Operation { WAIT, MOVE_TO }
}

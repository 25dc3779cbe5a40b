// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.TargetGoal (not the game): keeps the
// mob's target while it lives, stays within follow range and (if it must be seen) is not unseen too long.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Unlike the game, canContinueToUse keeps a target that is on the mob's own team, where the game
 * drops it.
 */
public abstract class TargetGoal extends Goal {
    private static final int UNSEEN_MEMORY_TICKS = 60;
    protected final Mob mob;
    protected final boolean mustSee;
    @Nullable
    protected LivingEntity targetMob;
    private int unseenTicks;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    protected double getFollowDistance() {
        return this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    /** Alive, not the mob itself, not a creative or spectating player. */
    protected boolean canAttack(@Nullable LivingEntity target) {
        return target != null && target != this.mob && target.isAlive() && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(target);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget();
        if (target == null) {
            target = this.targetMob;
        }
        if (!this.canAttack(target)) {
            return false;
        }
        double range = this.getFollowDistance();
        if (this.mob.distanceToSqr(target) > range * range) {
            return false;
        }
        if (this.mustSee) {
            if (this.mob.getSensing().hasLineOfSight(target)) {
                this.unseenTicks = 0;
            } else if (++this.unseenTicks > UNSEEN_MEMORY_TICKS) {
                return false;
            }
        }
        this.mob.setTarget(target);
        return true;
    }

    @Override
    public void start() {
        this.unseenTicks = 0;
    }

    @Override
    public void stop() {
        this.mob.setTarget(null);
        this.targetMob = null;
    }
}

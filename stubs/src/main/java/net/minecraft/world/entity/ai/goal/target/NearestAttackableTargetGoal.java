// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal (not the
// game): one chance in its interval, the nearest entity of the class in the follow-range box that passes
// the predicate (and, if it must be seen, is in line of sight) becomes the target.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable
    protected final Predicate<LivingEntity> selector;
    @Nullable
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            @Nullable Predicate<LivingEntity> selector) {
        // mustReach is dropped here. In the game it also makes the goal require a reachable path
        // to the target.
        super(mob, mustSee);
        this.targetType = targetType;
        // The game checks on average once per interval; it counts in half ticks as goals update every other tick.
        this.randomInterval = Math.max(1, (randomInterval + 1) / 2);
        this.selector = selector;
    }

    @Override
    public boolean canUse() {
        if (this.randomInterval > 0 && this.mob.getRandom().nextInt(this.randomInterval) != 0) {
            return false;
        }
        this.findTarget();
        return this.target != null;
    }

    protected void findTarget() {
        double range = this.getFollowDistance();
        // The game searches only 4 blocks up and down rather than the full follow range, and it
        // picks the nearest entity from the mob's eye height.
        AABB box = this.mob.getBoundingBox().inflate(range);
        this.target = null;
        double best = Double.MAX_VALUE;
        for (T candidate : this.mob.level().getEntitiesOfClass(this.targetType, box, e -> true)) {
            double distance = this.mob.distanceToSqr(candidate);
            if (distance < best && distance <= range * range && this.canAttack(candidate)
                    && (this.selector == null || this.selector.test(candidate))
                    && (!this.mustSee || this.mob.getSensing().hasLineOfSight(candidate))) {
                best = distance;
                this.target = candidate;
            }
        }
    }

    @Override
    public void start() {
        this.mob.setTarget(this.target);
        super.start();
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal (not the game):
// each new hit by a mob (not of an ignored class) makes the attacker the target.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = this.mob.getLastHurtByMob();
        // Unlike the game, a player attacker is not refused when universal anger is on.
        if (this.mob.getLastHurtByMobTimestamp() == this.timestamp || !this.canAttack(attacker)) {
            return false;
        }
        for (Class<?> ignored : this.toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void start() {
        this.mob.setTarget(this.mob.getLastHurtByMob());
        this.targetMob = this.mob.getTarget();
        this.timestamp = this.mob.getLastHurtByMobTimestamp();
        super.start();
    }
}

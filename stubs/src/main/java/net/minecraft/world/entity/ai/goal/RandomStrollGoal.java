// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.RandomStrollGoal (not the game): now and
// then (one chance in its interval) picks a position through getPosition and goes there by navigation.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected final int interval;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = 120;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // The game draws against half the interval, which is 60 for 120, because goals update
        // every other tick. It also holds back a mob that has been idle for 100 ticks. This stub
        // uses the full interval.
        if (this.mob.isVehicle() || this.mob.getRandom().nextInt(this.interval) != 0) {
            return false;
        }
        Vec3 pos = this.getPosition();
        if (pos == null) {
            return false;
        }
        this.wantedX = pos.x;
        this.wantedY = pos.y;
        this.wantedZ = pos.z;
        return true;
    }

    @Nullable
    protected Vec3 getPosition() {
        // The game's stroll picks a land spot through DefaultRandomPos. This stub picks a water
        // spot, as the game's RandomSwimmingGoal does.
        return BehaviorUtils.getRandomSwimmablePos(this.mob, 10, 7);
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.getNavigation().isDone() && !this.mob.isVehicle();
    }

    @Override
    public void start() {
        this.mob.getNavigation().moveTo(this.wantedX, this.wantedY, this.wantedZ, this.speedModifier);
    }

    @Override
    public void stop() {
        this.mob.getNavigation().stop();
        super.stop();
    }
}

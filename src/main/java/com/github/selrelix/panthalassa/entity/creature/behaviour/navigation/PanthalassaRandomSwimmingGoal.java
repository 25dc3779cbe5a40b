package com.github.selrelix.panthalassa.entity.creature.behaviour.navigation;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;

import java.util.EnumSet;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.phys.Vec3;

/**
 * A mob's default idle wander: while in water with no target and no rider, it picks a
 * random swimmable spot far enough away and swims there.
 */
public class PanthalassaRandomSwimmingGoal extends RandomStrollGoal {

    /** Everything species-specific about the idle wander, tuned per mob via a config block. */
    public static class Settings {

        /** Swim speed. */
        public double speed = 0.7;
        /** Horizontal and vertical waypoint search ranges. */
        public int radius = 50;
        public int height = 5;
        /** Minimum distance to a waypoint. */
        public int minDistance = 20;

        public Settings configure(Consumer<Settings> changes) {
            changes.accept(this);
            return this;
        }
    }

    private final PanthalassaCreature creature;
    private final Settings settings;

    public PanthalassaRandomSwimmingGoal(PanthalassaCreature creature, Settings settings) {
        // The speed given to the superclass is fixed here. start() reads settings.speed again, so
        // later config changes still apply there.
        super(creature, settings.speed);
        this.creature = creature;
        this.settings = settings;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (creature.isVehicle() || creature.getTarget() != null || !creature.isInWater()) {
            return false;
        }
        // Returns null when no swimmable spot is found in range.
        Vec3 spot = BehaviorUtils.getRandomSwimmablePos(creature,
            settings.radius, settings.height);
        if (spot == null) {
            return false;
        }
        // Squared distances avoid a square root. The default 20 compares against 400.
        if (creature.position().distanceToSqr(spot) < settings.minDistance * settings.minDistance) {
            return false;
        }
        // The spot is floored to block coordinates before becoming the navigation target.
        BlockPos pos = BlockPos.containing(spot);
        this.wantedX = pos.getX();
        this.wantedY = pos.getY();
        this.wantedZ = pos.getZ();
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // The wander ends when the path finishes, the mob leaves water, or it gets a target or a
        // rider.
        return !creature.getNavigation().isDone() && creature.isInWater()
            && creature.getTarget() == null && !creature.isVehicle();
    }

    @Override
    public void start() {
        creature.getNavigation().moveTo(this.wantedX, this.wantedY, this.wantedZ, settings.speed);
    }

    @Override
    public void stop() {
        creature.getNavigation().stop();
        super.stop();
    }
}

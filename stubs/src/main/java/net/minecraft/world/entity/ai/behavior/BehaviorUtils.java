// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.BehaviorUtils (not the game): random
// positions a mob could go to.
package net.minecraft.world.entity.ai.behavior;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class BehaviorUtils {
    private static final int TRIES = 10;

    /** Up to ten random tries within radius and height of the mob; the first water block's bottom centre, or null. */
    @Nullable
    public static Vec3 getRandomSwimmablePos(PathfinderMob mob, int radius, int height) {
        RandomSource random = mob.getRandom();
        BlockPos origin = mob.blockPosition();
        // The game draws spots through DefaultRandomPos and tests whether they are
        // water-pathfindable. This stub tests the fluid at random offsets and returns null after
        // ten misses.
        for (int i = 0; i < TRIES; i++) {
            BlockPos pos = new BlockPos(origin.getX() + random.nextInt(2 * radius + 1) - radius,
                    origin.getY() + random.nextInt(2 * height + 1) - height,
                    origin.getZ() + random.nextInt(2 * radius + 1) - radius);
            if (mob.level().getFluidState(pos).is(FluidTags.WATER)) {
                return new Vec3(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
            }
        }
        return null;
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation (not the
// game): water navigation, which follows its path only while the mob is in water.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * The game measures its position from the mob's mid-height in water navigation, but this stub
 * measures from its feet.
 */
public class WaterBoundPathNavigation extends PathNavigation {
    public WaterBoundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected boolean canUpdatePath() {
        return this.mob.isInWater();
    }
}

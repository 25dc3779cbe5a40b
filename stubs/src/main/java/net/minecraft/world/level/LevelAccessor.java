// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor (not the game).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;

public interface LevelAccessor extends LevelReader {
    Difficulty getDifficulty();
    RandomSource getRandom();
    long getGameTime();
    /**
     * Only the difficulty setting is used here. The game also weighs the time of day, the moon and
     * how long the chunk has been inhabited.
     */
    default DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(getDifficulty()); }
}

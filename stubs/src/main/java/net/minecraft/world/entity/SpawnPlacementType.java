// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementType (not the game): where a
// type may be placed by the natural spawner, before its own spawn predicate runs.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public interface SpawnPlacementType {
    boolean isSpawnPositionOk(LevelReader level, BlockPos pos, EntityType<?> type);
}

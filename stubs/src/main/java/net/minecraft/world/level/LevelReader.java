// Stand-in for Minecraft's net.minecraft.world.level.LevelReader (not the game): reading blocks, fluids and entities.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public interface LevelReader {
    BlockState getBlockState(BlockPos pos);

    List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** No other live entity that blocks building overlaps the entity's box. */
    default boolean isUnobstructed(Entity entity) {
        return getEntities(entity, entity.getBoundingBox(), e -> !e.isRemoved() && e.blocksBuilding()
                && !e.isPassengerOfSameVehicle(entity)).isEmpty();
    }
}

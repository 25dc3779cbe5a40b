// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementTypes (not the game).
package net.minecraft.world.entity;

import net.minecraft.tags.FluidTags;

/**
 * The game's IN_WATER also requires the position to be inside the world border and the block above
 * not to be a redstone conductor. It does not test for an empty collision shape.
 */
public interface SpawnPlacementTypes {
    /** Inside water, with no solid block right above. */
    SpawnPlacementType IN_WATER = (level, pos, type) -> level.getFluidState(pos).is(FluidTags.WATER)
            && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty();
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
}

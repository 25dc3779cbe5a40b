// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (not the game): a placed block
// (blocks here have a single state).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block.properties().isAir; }
    public FluidState getFluidState() { return block.properties().fluid.defaultFluidState(); }
    /**
     * This stub only gives a full cube or no shape at all; the game asks the block for its own
     * shape.
     */
    public VoxelShape getCollisionShape(LevelReader level, BlockPos pos) { return block.properties().hasCollision ? Shapes.block() : Shapes.empty(); }
    @Override public String toString() { return block.toString(); }
}

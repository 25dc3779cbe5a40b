// Stand-in for Minecraft's net.minecraft.world.level.block.Block (not the game): a block kind with one state.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState = new BlockState(this);

    public Block(Properties properties) { super(properties); }

    public BlockState defaultBlockState() { return defaultState; }

    /** The block item registered for this block, or null when there is none. */
    @Override
    public Item asItem() {
        // When no block item matches, this stub returns null, while the game returns the air item.
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            if (BuiltInRegistries.ITEM.get(id) instanceof BlockItem b && b.getBlock() == this) return b;
        }
        return null;
    }

    @Override public String toString() { ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this); return id == null ? "Block{unregistered}" : id.toString(); }
}

// Stand-in for Minecraft's net.minecraft.world.item.BlockItem (not the game): the item that places
// a block; it shares the block's name.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        // The path is kept as it is, where the game turns slashes in it into dots.
        return "block." + id.getNamespace() + "." + id.getPath();
    }
}

// Stand-in for Minecraft's net.minecraft.world.item.ItemLike (not the game).
package net.minecraft.world.item;

public interface ItemLike {
    Item asItem();
}

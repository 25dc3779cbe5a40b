// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (not the game): one of an item.
package net.minecraft.world.item;

public final class ItemStack {
    private final Item item;

    public ItemStack(ItemLike item) {
        this.item = item.asItem();
    }

    public Item getItem() {
        return item;
    }

    public String toString() {
        return "1 " + item;
    }
}

// Stand-in for Minecraft's net.minecraft.world.item.Item (not the game): an item known by its
// registry id; its name comes from the language file.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Item implements ItemLike {
    /**
     * Its properties are ignored, while in the game they set stack size, durability and the like.
     */
    public Item(Properties properties) {
    }

    public Item asItem() {
        return this;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
    }
}

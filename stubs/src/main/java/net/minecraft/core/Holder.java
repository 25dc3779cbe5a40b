// Stand-in for Minecraft's net.minecraft.core.Holder (not the game): a value with, when it is a
// registry entry, its key and the tags it belongs to.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(ResourceLocation id);

    boolean is(TagKey<T> tag);

    static <T> Holder<T> direct(T value) {
        // Gives a key-less Reference here; the game returns a separate Holder.Direct instead.
        return new Reference<>(null, value, Set.of());
    }

    /** A registry entry: its key, its value and the ids of the tags holding it. */
    record Reference<T>(ResourceKey<T> key, T value, Set<ResourceLocation> tags) implements Holder<T> {
        public boolean is(ResourceLocation id) {
            return key != null && key.location().equals(id);
        }

        public boolean is(TagKey<T> tag) {
            return tags.contains(tag.location());
        }
    }
}

// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder (not NeoForge): a
// registry entry known by id before its registry event; get() fails until the entry is bound.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    public T get() {
        // Until bind runs this throws IllegalStateException; NeoForge's holder looks the entry up
        // in its registry instead, and throws NullPointerException if the entry is not there.
        if (value == null) throw new IllegalStateException("Registry object " + id + " of " + registryKey.location() + " is not registered yet");
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }

    void bind(T value) {
        this.value = value;
    }

    public String toString() {
        return "DeferredHolder{" + id + "}";
    }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider (not the game): builds a renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is built with; the stand-in needs nothing from it. */
    final class Context {
    }
}

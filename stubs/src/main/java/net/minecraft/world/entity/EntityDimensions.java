// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions (not the game): an entity's width and height.
package net.minecraft.world.entity;

public record EntityDimensions(float width, float height) {
    /**
     * Always scales, unlike the game, where fixed dimensions come back unchanged.
     */
    public EntityDimensions scale(float f) { return new EntityDimensions(width * f, height * f); }
}

// Stand-in for Minecraft's net.minecraft.client.model.EntityModel (not the game): the vanilla model a living renderer holds.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/**
 * Has no members, unlike Minecraft's EntityModel, which declares setupAnim.
 */
public abstract class EntityModel<T extends Entity> {
}

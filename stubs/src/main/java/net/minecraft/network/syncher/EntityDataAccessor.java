// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor (not the game): the key of a synced field.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}

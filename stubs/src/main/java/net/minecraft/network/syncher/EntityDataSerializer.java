// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer (not the game): the value type of a synced field.
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(Class<T> type) {
}

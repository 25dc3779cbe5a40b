// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance (not the game): the difficulty at a place.
package net.minecraft.world;

public record DifficultyInstance(Difficulty difficulty) {
}

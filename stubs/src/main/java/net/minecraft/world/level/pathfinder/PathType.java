// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.PathType (not the game): kinds of path
// nodes a mob's pathfinding malus is set for.
package net.minecraft.world.level.pathfinder;

public enum PathType { WATER, WATER_BORDER }

// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (not the game): the heightmap kinds.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    public enum Types { WORLD_SURFACE, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }
}

// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (not the game): spawn categories with the
// game's per-chunk caps.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER(70, false), CREATURE(10, true), AMBIENT(15, true), AXOLOTLS(5, true), UNDERGROUND_WATER_CREATURE(5, true),
    WATER_CREATURE(5, true), WATER_AMBIENT(20, true), MISC(-1, true);

    private final int max;
    private final boolean friendly;

    MobCategory(int max, boolean friendly) { this.max = max; this.friendly = friendly; }

    public int getMaxInstancesPerChunk() { return max; }
    public boolean isFriendly() { return friendly; }
    public boolean isWater() { return this == WATER_CREATURE || this == WATER_AMBIENT || this == UNDERGROUND_WATER_CREATURE || this == AXOLOTLS; }
}

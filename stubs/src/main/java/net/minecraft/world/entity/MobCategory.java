// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (not the game): spawn categories.
package net.minecraft.world.entity;

/**
 * Unlike the game's enum, these constants carry no spawn cap, friendliness, persistence or despawn
 * distances.
 */
public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC;

    public boolean isWater() { return this == WATER_CREATURE || this == WATER_AMBIENT || this == UNDERGROUND_WATER_CREATURE || this == AXOLOTLS; }
}

// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (not the game): a biome as far as
// spawning goes, its spawn settings after NeoForge's biome modifiers.
package net.minecraft.world.level.biome;

import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

public class Biome {
    private final ModifiableBiomeInfo modifiableBiomeInfo;

    public Biome(MobSpawnSettings mobSettings) {
        this.modifiableBiomeInfo = new ModifiableBiomeInfo(new ModifiableBiomeInfo.BiomeInfo(mobSettings));
    }

    public ModifiableBiomeInfo modifiableBiomeInfo() {
        return modifiableBiomeInfo;
    }

    public MobSpawnSettings getMobSettings() {
        return modifiableBiomeInfo.get().mobSpawnSettings();
    }
}

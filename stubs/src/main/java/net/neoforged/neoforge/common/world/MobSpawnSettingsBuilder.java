// Stand-in for NeoForge's net.neoforged.neoforge.common.world.MobSpawnSettingsBuilder (not
// NeoForge): a spawn settings builder started from a biome's current settings.
package net.neoforged.neoforge.common.world;

import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class MobSpawnSettingsBuilder extends MobSpawnSettings.Builder {
    /**
     * Copies only the spawn lists; NeoForge's builder also copies the spawn costs and the creature
     * generation probability.
     */
    public MobSpawnSettingsBuilder(MobSpawnSettings original) {
        for (MobCategory category : MobCategory.values())
            original.getMobs(category).forEach(data -> addSpawn(category, data));
    }
}

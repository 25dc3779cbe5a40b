// Stand-in for NeoForge's net.neoforged.neoforge.common.world.ModifiableBiomeInfo (not NeoForge):
// a biome's original info and the info after the biome modifiers ran over it, phase by phase.
package net.neoforged.neoforge.common.world;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class ModifiableBiomeInfo {
    private final BiomeInfo original;
    private BiomeInfo modified;

    public ModifiableBiomeInfo(BiomeInfo original) {
        this.original = original;
    }

    public BiomeInfo get() {
        return modified == null ? original : modified;
    }

    /**
     * A second call here rebuilds from the original, whereas NeoForge throws once the biome has
     * been modified.
     */
    public void applyBiomeModifiers(Holder<Biome> biome, List<BiomeModifier> modifiers) {
        BiomeInfo.Builder builder = new BiomeInfo.Builder(original);
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values())
            for (BiomeModifier modifier : modifiers) modifier.modify(biome, phase, builder);
        modified = builder.build();
    }

    /**
     * Carries only mob spawn settings, unlike NeoForge's BiomeInfo, which also holds climate,
     * effects and generation settings.
     */
    public record BiomeInfo(MobSpawnSettings mobSpawnSettings) {
        public static class Builder {
            private final MobSpawnSettingsBuilder mobSpawnSettings;

            Builder(BiomeInfo original) {
                this.mobSpawnSettings = new MobSpawnSettingsBuilder(original.mobSpawnSettings());
            }

            public MobSpawnSettingsBuilder getMobSpawnSettings() {
                return mobSpawnSettings;
            }

            BiomeInfo build() {
                return new BiomeInfo(mobSpawnSettings.build());
            }
        }
    }
}

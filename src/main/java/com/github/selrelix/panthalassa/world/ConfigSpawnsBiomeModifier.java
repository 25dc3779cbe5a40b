package com.github.selrelix.panthalassa.world;

import com.github.selrelix.panthalassa.Panthalassa;
import com.github.selrelix.panthalassa.config.PanthalassaConfig;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

// Adds the config-defined creature spawns: each entry carries its own entity, rate,
// group size, and biome list, and is only added when its rate is above zero.
// Biome matching uses the entry's string list (#tag or single id).
public final class ConfigSpawnsBiomeModifier implements BiomeModifier {

    /**
     * The codec has no fields, so all spawn data comes from the config when modify runs.
     */
    public static final MapCodec<ConfigSpawnsBiomeModifier> CODEC = MapCodec.unit(ConfigSpawnsBiomeModifier::new);

    private static final DeferredRegister<MapCodec<? extends BiomeModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, Panthalassa.MODID);

    public static void register(IEventBus modEventBus) {
        SERIALIZERS.register("config_spawns", () -> CODEC);
        SERIALIZERS.register(modEventBus);
    }

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Spawns are added only in the ADD phase, so each entry is added once per biome; with
        // natural spawning off, no spawns are added.
        if (phase != Phase.ADD || !PanthalassaConfig.NATURAL_SPAWNING.get()) return;

        for (PanthalassaConfig.CreatureSpawns spawn : PanthalassaConfig.SPAWNS) {
            int weight = spawn.spawnRate().get();
            if (weight <= 0 || !listed(biome, spawn.biomes().get())) continue;

            int min = spawn.minGroupSize().get();
            // Clamping keeps max at or above min, so a config with min 3 and max 1 spawns groups
            // of exactly 3 instead of an invalid range.
            int max = Math.max(min, spawn.maxGroupSize().get());
            EntityType<?> entity = spawn.type().get();
            // The entity's own category decides which spawn list the entry joins.
            builder.getMobSpawnSettings().addSpawn(entity.getCategory(),
                    new MobSpawnSettings.SpawnerData(entity, weight, min, max));
        }
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        return CODEC;
    }

    // True if the biome matches any entry: a "#tag" entry tests membership in that
    // biome tag, any other entry is a single biome id.
    private static boolean listed(Holder<Biome> biome, List<? extends String> entries) {
        for (String entry : entries) {
            boolean isTag = entry.startsWith("#");
            ResourceLocation id = ResourceLocation.tryParse(isTag ? entry.substring(1) : entry);
            // Malformed ids make tryParse return null; such entries are skipped rather than
            // failing the biome.
            if (id == null) continue;
            if (isTag ? biome.is(TagKey.create(Registries.BIOME, id)) : biome.is(id)) return true;
        }
        return false;
    }
}

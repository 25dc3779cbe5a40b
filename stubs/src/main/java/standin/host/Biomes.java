// Stand-in host (not the game): the vanilla water biomes the mod's config names, each with the
// vanilla biome tags it belongs to (#minecraft:is_ocean, is_deep_ocean, is_river). Vanilla's own
// spawn entries are not reproduced, so each starts with empty spawn lists.
package standin.host;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

final class Biomes {
    private static final List<String> DEEP_OCEANS = List.of("deep_frozen_ocean", "deep_cold_ocean", "deep_ocean", "deep_lukewarm_ocean");
    private static final List<String> OCEANS = List.of("frozen_ocean", "ocean", "cold_ocean", "lukewarm_ocean", "warm_ocean");
    private static final List<String> RIVERS = List.of("river", "frozen_river");

    /** A fresh set of biomes, in a fixed order, with nothing modified yet. */
    static Map<ResourceLocation, Holder.Reference<Biome>> create() {
        Map<ResourceLocation, Holder.Reference<Biome>> biomes = new LinkedHashMap<>();
        for (String name : concat()) {
            // Only these three tags are given; vanilla also places these biomes in other tags,
            // such as #minecraft:is_overworld, which this stub leaves out.
            Set<ResourceLocation> tags = new HashSet<>();
            if (DEEP_OCEANS.contains(name)) tags.add(ResourceLocation.withDefaultNamespace("is_deep_ocean"));
            if (DEEP_OCEANS.contains(name) || OCEANS.contains(name)) tags.add(ResourceLocation.withDefaultNamespace("is_ocean"));
            if (RIVERS.contains(name)) tags.add(ResourceLocation.withDefaultNamespace("is_river"));
            ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
            biomes.put(id, new Holder.Reference<>(ResourceKey.create(Registries.BIOME, id), new Biome(MobSpawnSettings.EMPTY), Set.copyOf(tags)));
        }
        return biomes;
    }

    private static List<String> concat() {
        return java.util.stream.Stream.of(OCEANS, DEEP_OCEANS, RIVERS).flatMap(List::stream).sorted().toList();
    }

    private Biomes() {}
}

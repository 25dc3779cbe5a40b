// Stand-in for Minecraft's net.minecraft.world.level.biome.MobSpawnSettings (not the game): a
// biome's weighted spawn lists, one per mob category.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new Builder().build();
    private final Map<MobCategory, List<SpawnerData>> spawners;

    private MobSpawnSettings(Map<MobCategory, List<SpawnerData>> spawners) {
        this.spawners = spawners;
    }

    /**
     * This stub returns a plain list, while the game returns a WeightedRandomList of SpawnerData.
     */
    public List<SpawnerData> getMobs(MobCategory category) {
        return spawners.getOrDefault(category, List.of());
    }

    public static class SpawnerData {
        public final EntityType<?> type;
        public final int minCount;
        public final int maxCount;
        private final int weight;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            this.type = type;
            this.weight = weight;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        public int getWeight() {
            return weight;
        }

        public String toString() {
            return type + "*(" + minCount + "-" + maxCount + "):" + weight;
        }
    }

    public static class Builder {
        protected final Map<MobCategory, List<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

        public Builder addSpawn(MobCategory category, SpawnerData data) {
            spawners.computeIfAbsent(category, c -> new ArrayList<>()).add(data);
            return this;
        }

        public MobSpawnSettings build() {
            Map<MobCategory, List<SpawnerData>> copy = new EnumMap<>(MobCategory.class);
            spawners.forEach((c, list) -> copy.put(c, List.copyOf(list)));
            return new MobSpawnSettings(copy);
        }
    }
}

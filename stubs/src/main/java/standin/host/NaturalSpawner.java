// Stand-in host (not the game): the natural spawn cycle. Each cycle, for each mob category of the
// biome's spawn list, picks an entry by weight and a random water block of the level, then tries a
// group of min..max members scattered around it; each member must pass the type's spawn placement,
// its spawn predicate, the mob's own spawn rules and obstruction check, and is finalized as NATURAL.
package standin.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

final class NaturalSpawner {
    static List<String> run(ServerLevel level, Holder.Reference<Biome> biome, int cycles) {
        List<String> out = new ArrayList<>();
        RandomSource random = level.getRandom();
        // Unlike the game, which picks spawn positions in loaded chunks near players and checks
        // each category's mob cap and the distance to players, any water block of the whole level
        // can be a group's center here, and no cap or player distance is checked.
        List<BlockPos> water = level.blockPositions().stream().filter(p -> level.getFluidState(p).is(FluidTags.WATER)).toList();
        int spawned = 0, tried = 0;
        for (int cycle = 0; cycle < cycles; cycle++) {
            for (MobCategory category : MobCategory.values()) {
                // The list always comes from the biome that was passed in, whereas the game reads
                // the spawn list of the biome at the chosen position.
                List<MobSpawnSettings.SpawnerData> entries = biome.value().getMobSettings().getMobs(category);
                if (entries.isEmpty() || water.isEmpty()) continue;
                MobSpawnSettings.SpawnerData entry = pick(entries, random);
                BlockPos center = water.get(random.nextInt(water.size()));
                int size = entry.minCount + random.nextInt(entry.maxCount - entry.minCount + 1);
                SpawnGroupData group = null;
                for (int i = 0; i < size; i++) {
                    tried++;
                    BlockPos pos = center.offset(random.nextInt(6) - random.nextInt(6), 0, random.nextInt(6) - random.nextInt(6));
                    if (!SpawnPlacements.isSpawnPositionOk(entry.type, level, pos)
                            || !SpawnPlacements.checkSpawnRules(entry.type, level, MobSpawnType.NATURAL, pos, random)) continue;
                    Entity entity = entry.type.create(level);
                    entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
                    if (entity instanceof Mob mob) {
                        if (!mob.checkSpawnRules(level, MobSpawnType.NATURAL) || !mob.checkSpawnObstruction(level)) continue;
                        group = mob.finalizeSpawn(level, new DifficultyInstance(level.getDifficulty()), MobSpawnType.NATURAL, group);
                    }
                    level.addFreshEntity(entity);
                    spawned++;
                    out.add("cycle " + (cycle + 1) + ": spawned " + Console.name(entity) + " at " + Console.position(entity)
                            + " (group of " + size + " around " + pos(center) + ")");
                }
            }
        }
        out.add(String.format(Locale.ROOT, "%s: %d spawned of %d tried in %d cycles (%d water blocks)",
                biome.key().location(), spawned, tried, cycles, water.size()));
        return out;
    }

    private static MobSpawnSettings.SpawnerData pick(List<MobSpawnSettings.SpawnerData> entries, RandomSource random) {
        int roll = random.nextInt(entries.stream().mapToInt(MobSpawnSettings.SpawnerData::getWeight).sum());
        for (MobSpawnSettings.SpawnerData entry : entries) {
            roll -= entry.getWeight();
            if (roll < 0) return entry;
        }
        throw new IllegalStateException("weights changed while picking");
    }

    private static String pos(BlockPos p) {
        return p.getX() + " " + p.getY() + " " + p.getZ();
    }

    private NaturalSpawner() {}
}

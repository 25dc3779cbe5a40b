/*
 * Runs a Host on a per-test temporary directory, with restart writing
 * config/panthalassa-common.toml first when settings are needed. Through commands and the biome
 * registry it checks three things: what the config adds to water-creature spawn lists, how invalid
 * values fall back to defaults, and where natural spawning places creatures and when it removes
 * them.
 */
package com.github.selrelix.panthalassa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.selrelix.panthalassa.config.PanthalassaConfig;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

/** J4 and J5: the config drives the biome modifier, and the natural spawner places and despawns creatures. */
class SpawningJobsTest {

    @Test
    void j4j5_configDecidesWhatTheBiomeModifierAdds(@TempDir Path dir) throws IOException {
        Host off = Host.start(dir);
        assertEquals(List.of("minecraft:ocean: no spawns"), off.run("spawns minecraft:ocean"));

        // A second Host on the same directory reads this text. The coelacanth may spawn only in
        // biomes tagged is_ocean, the megalodon gets rate 0, and the kronosaurus gets a minimum
        // above its maximum.
        Host on = restart(dir, """
                [general]
                natural_spawning = true
                [entities.coelacanth]
                biome_whitelist = ["#minecraft:is_ocean"]
                [entities.megalodon]
                spawn_rate = 0
                [entities.kronosaurus]
                min_group_size = 3
                max_group_size = 1
                """);
        List<String> ocean = on.run("spawns minecraft:deep_cold_ocean");
        assertTrue(ocean.contains("minecraft:deep_cold_ocean water_creature: panthalassa:coelacanth weight 5, group 3-5"), ocean.toString());
        // The group-size clash is resolved upward: min 3 and max 1 give a group of 3-3, so the
        // maximum is raised to the minimum.
        assertTrue(ocean.contains("minecraft:deep_cold_ocean water_creature: panthalassa:kronosaurus weight 2, group 3-3"), ocean.toString());
        assertEquals(12, ocean.size(), "every creature but the megalodon, whose rate is 0");
        // A river is not tagged is_ocean, so the narrowed whitelist leaves the coelacanth out
        // there, while creatures left at their defaults keep rivers.
        assertFalse(species(on, "minecraft:river").contains("coelacanth"));
        assertTrue(species(on, "minecraft:river").contains("anglerfish"), "default whitelist keeps rivers");
    }

    @Test
    void j4_badValuesAreResetToTheirDefaults(@TempDir Path dir) throws IOException {
        Host host = restart(dir, """
                [entities.anglerfish]
                spawn_rate = -1
                biome_whitelist = ["minecraft:ocean", "Not An Id"]
                [entities.archelon]
                biome_whitelist = ["#minecraft:is_river"]
                """);
        // SPAWNS is read by position, so index 0 must stay the anglerfish and index 2 the
        // archelon; reordering that list breaks these lines.
        PanthalassaConfig.CreatureSpawns anglerfish = PanthalassaConfig.SPAWNS.get(0), archelon = PanthalassaConfig.SPAWNS.get(2);
        assertEquals(3, anglerfish.spawnRate().get());
        // One unparsable id makes the whole whitelist fall back to its default of 11 entries; the
        // valid minecraft:ocean entry is not kept on its own.
        assertEquals(11, anglerfish.biomes().get().size());
        assertEquals(List.of("#minecraft:is_river"), archelon.biomes().get());
        assertTrue(host.log().stream().anyMatch(l -> l.contains("anglerfish.biome_whitelist was corrected")), host.log().toString());
        assertFalse(Files.readString(dir.resolve("config/panthalassa-common.toml")).contains("Not An Id"));
    }

    @Test
    void j5_naturalSpawnsNeedATwoBlockWaterColumnAndDespawnFarFromPlayers(@TempDir Path dir) throws IOException {
        Host host = restart(dir, "[general]\nnatural_spawning = true\n");
        host.run("fill -6 40 -6 6 40 6 minecraft:water");
        host.run("naturalspawn minecraft:ocean 40");
        assertTrue(host.level().entities().isEmpty(), "one block of water is too shallow");

        // A second layer at y=41 gives the y=40 blocks their two-block column; the y=41 blocks
        // still have air above, which is why every spawn lands at y=40.
        host.run("fill -6 41 -6 6 41 6 minecraft:water");
        host.run("naturalspawn minecraft:ocean 40");
        List<Entity> natural = host.level().entities();
        assertFalse(natural.isEmpty());
        for (Entity e : natural) assertEquals(40.0, e.getY(), "only the bottom block has water above it");

        Entity summoned = host.summon("panthalassa:coelacanth", 0.5, 40, 0.5);
        // The player stands 500 blocks away on both x and z, about 707 blocks in a straight line,
        // well beyond 128, so the natural spawns near the origin have no player in range.
        Entity player = host.summon("minecraft:player", 500, 41, 500);
        host.tick(1);
        assertEquals(Set.of(summoned, player), Set.copyOf(host.level().entities()));
        assertTrue(natural.stream().allMatch(Entity::isRemoved), "natural spawns leave when no player is within 128 blocks");
    }

    private static List<String> species(Host host, String biome) {
        return host.biome(ResourceLocation.parse(biome)).value().getMobSettings().getMobs(MobCategory.WATER_CREATURE).stream()
                .map(d -> BuiltInRegistries.ENTITY_TYPE.getKey(d.type).getPath()).toList();
    }

    private static Host restart(Path dir, String toml) throws IOException {
        // The config folder must exist before the write, and writeString replaces any file left by
        // an earlier Host, so each Host starts from exactly this text.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/panthalassa-common.toml"), toml);
        return Host.start(dir);
    }
}

/*
 * Boots the mod in a fresh Host per test and checks what start-up leaves behind. That covers the
 * common config file, registry entries for every species and fossil, the biome modifier serializer
 * and its data file, spawn placements and attributes, the fossil blocks and creative tab, and the
 * text of the config screen. Each test takes its own temporary directory as a parameter, so a
 * config written by one test never reaches another. j17 writes a partial config before booting and
 * checks that the written value reaches the screen.
 */
package com.github.selrelix.panthalassa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.registry.PanthalassaBlocks;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

/** J1, J2, J3 and J17: the mod as the host boots it. */
class BootJobsTest {
    /**
     * These are the thirteen species registry names in alphabetical order, and every per-species
     * loop uses this list.
     */
    private static final List<String> SPECIES = List.of("anglerfish", "anomalocaris", "archelon", "basilosaurus", "coelacanth",
            "dunkleosteus", "endoceras", "helicoprion", "kronosaurus", "leedsichthys", "megalodon", "mosasaurus", "thalassomedon");

    @Test
    void j1_modLoadsRegistersEverythingAndWritesItsConfig(@TempDir Path dir) throws IOException {
        Host host = Host.start(dir);
        // The common config file is written during start-up, so it can be read straight after
        // Host.start.
        String toml = Files.readString(dir.resolve("config/panthalassa-common.toml"));
        assertTrue(toml.contains("natural_spawning = false"), toml);
        assertTrue(toml.contains("[entities.coelacanth]") && toml.contains("spawn_rate = 5") && toml.contains("\"minecraft:frozen_river\""), toml);
        for (String species : SPECIES) assertNotNull(BuiltInRegistries.ENTITY_TYPE.get(id(species)), species);
        for (int i = 1; i <= 6; i++) assertNotNull(BuiltInRegistries.ITEM.get(id("fossil_" + i)));
        assertNotNull(NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.get(id("config_spawns")));
        // The log line ties the data file's path to the serializer id it names.
        assertTrue(host.log().contains("biome modifier panthalassa/neoforge/biome_modifier/config_spawns.json: panthalassa:config_spawns"), host.log().toString());
        // The first loaded mod container is taken as this mod. The screen factory is expected to
        // be registered from its client entry point.
        assertNotNull(host.mods().get(0).getExtensionPoint(IConfigScreenFactory.class), "the client entry point registers the config screen");
    }

    @Test
    void j3_everyCreatureHasItsAttributesAndAWaterSpawnPlacement(@TempDir Path dir) {
        Host host = Host.start(dir);
        for (String species : SPECIES) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id(species));
            // Every species must use the in-water placement type.
            assertEquals(SpawnPlacementTypes.IN_WATER, SpawnPlacements.getPlacementType(type), species);
            PanthalassaCreature creature = (PanthalassaCreature) host.summon("panthalassa:" + species, 0, 60, 0);
            assertTrue(creature.getMaxHealth() > 0 && creature.getAttribute(Attributes.ATTACK_DAMAGE).getValue() > 0, species);
        }
        PanthalassaCreature megalodon = (PanthalassaCreature) host.summon("panthalassa:megalodon", 0, 60, 0);
        // The megalodon's 175 health and scale of 2 are checked exactly.
        assertEquals(175.0F, megalodon.getMaxHealth());
        assertEquals(2.0F, megalodon.getScale());
        String data = host.run("data " + megalodon.getId()).get(0);
        // The texture variant read back from the entity data must be 0, 1 or 2.
        assertTrue(data.matches(".*TextureVariant: [012],.*"), data);
    }

    @Test
    void j2_fossilBlocksAreStoneLikePlaceableAndInTheTab(@TempDir Path dir) {
        Host host = Host.start(dir);
        // This fills a 2 by 2 area at y 40, then reads one corner back.
        host.run("fill 0 40 0 1 40 1 panthalassa:fossil_3");
        assertEquals(List.of("1 40 1: panthalassa:fossil_3, fluid none, solid"), host.run("block 1 40 1"));
        // Comparing the string forms of the properties checks that the fossil copies stone's block
        // properties.
        assertEquals(Blocks.STONE.properties().toString(), PanthalassaBlocks.FOSSIL_3.get().properties().toString());
        List<String> creative = host.run("creative");
        assertEquals("tab panthalassa:panthalassa \"Panthalassa\" (icon panthalassa:fossil_1), 6 items", creative.get(0));
        // After the header line come fossils 1 to 6 in order, each indented two spaces.
        for (int i = 1; i <= 6; i++) assertTrue(creative.get(i).startsWith("  panthalassa:fossil_" + i + " "), creative.get(i));
        // The block's item must point back to the same block.
        assertEquals(PanthalassaBlocks.FOSSIL_6.get(), ((net.minecraft.world.item.BlockItem) PanthalassaBlocks.FOSSIL_6.asItem()).getBlock());
    }

    @Test
    void j17_configScreenListsTheEntriesWithTheirValues(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        // Only one value is written, and every other entry shown must come from the defaults.
        Files.writeString(dir.resolve("config/panthalassa-common.toml"), "[entities.archelon]\nmax_group_size = 4\n");
        List<String> screen = Host.start(dir).run("config");
        assertEquals("Panthalassa Configuration", screen.get(0));
        assertTrue(screen.contains("  [general]") && screen.contains("    natural_spawning = false  (restart needed)"), screen.toString());
        int archelon = screen.indexOf("  [entities.archelon]");
        // The written value sits three lines below its section header, so max_group_size is the
        // third entry in each species section.
        assertEquals("    max_group_size = 4  (restart needed)", screen.get(archelon + 3));
        // 4 + 13 × 5 = 69 lines: four for the title, the file, [general] and its entry, then a
        // header plus four entries for each species.
        assertEquals(4 + 13 * 5, screen.size(), "title, file, [general] and its entry, 13 creature sections of 4 entries");
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("panthalassa", path);
    }
}

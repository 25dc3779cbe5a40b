/*
 * Builds a NeoForge config spec with one general switch for natural spawning and, under an
 * entities section, one sub-section per creature holding its spawn rate, group-size bounds and
 * biome whitelist. Everything is built once in the static initialiser. There, each builder push
 * must be matched by a pop, so that every creature's keys land under their own path, such as
 * entities.anglerfish.spawn_rate. SPAWNS keeps the same value handles the spec owns, so reading
 * them gives the loaded values. Every value except the section comments is flagged worldRestart.
 */
package com.github.selrelix.panthalassa.config;

import com.github.selrelix.panthalassa.registry.PanthalassaEntityTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config controlling whether, where and how often each creature in the mod spawns naturally.
 *
 * <p>Values marked as worldRestart() only take effect after a world restart.</p>
 */
public final class PanthalassaConfig {
    /**
     * Default biome whitelist given to every creature: plain vanilla ocean and river ids, with no
     * tag entries.
     */
    private static final List<String> OCEANS_AND_RIVERS = List.of(
            "minecraft:cold_ocean",
            "minecraft:deep_cold_ocean",
            "minecraft:deep_frozen_ocean",
            "minecraft:deep_lukewarm_ocean",
            "minecraft:deep_ocean",
            "minecraft:frozen_ocean",
            "minecraft:lukewarm_ocean",
            "minecraft:ocean",
            "minecraft:warm_ocean",
            "minecraft:frozen_river",
            "minecraft:river"
    );

    /**
     * Built as the last step of the static block, after every value has been defined on the
     * builder.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue NATURAL_SPAWNING;
    /**
     * Unmodifiable list with one entry per creature, in the same order as the creature calls
     * below.
     */
    public static final List<CreatureSpawns> SPAWNS;

    /**
     * Holds the entity-type supplier without calling it, so building the config never resolves the
     * registered type. The other four components are live config handles whose values are read
     * later.
     */
    public record CreatureSpawns(Supplier<? extends EntityType<?>> type, ModConfigSpec.IntValue spawnRate,
                                 ModConfigSpec.IntValue minGroupSize, ModConfigSpec.IntValue maxGroupSize, ModConfigSpec.ConfigValue<List<? extends String>> biomes) {
    }

    static {
        // A single builder carries the whole section stack: "general" here, then "entities" with
        // one nested section per creature.
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("general");
        // Defaults to false, so by default no creature spawns naturally until this is enabled.
        NATURAL_SPAWNING = builder
                .comment("Whether Panthalassa's creatures spawn naturally.")
                .worldRestart()
                .define("natural_spawning", false);
        builder.pop();
        builder.comment("These settings only take effect if natural_spawning is set to true")
                .push("entities");
        // Trailing arguments are the default spawn rate, minimum group size and maximum group
        // size, so the archelon defaults to a rate of 3 in groups of 1 to 2.
        List<CreatureSpawns> spawns = new ArrayList<>();
        spawns.add(creature(builder, "anglerfish", PanthalassaEntityTypes.ANGLERFISH, 3, 3, 5));
        spawns.add(creature(builder, "anomalocaris", PanthalassaEntityTypes.ANOMALOCARIS, 3, 3, 5));
        spawns.add(creature(builder, "archelon", PanthalassaEntityTypes.ARCHELON, 3, 1, 2));
        spawns.add(creature(builder, "basilosaurus", PanthalassaEntityTypes.BASILOSAURUS, 3, 1, 2));
        spawns.add(creature(builder, "coelacanth", PanthalassaEntityTypes.COELACANTH, 5, 3, 5));
        spawns.add(creature(builder, "dunkleosteus", PanthalassaEntityTypes.DUNKLEOSTEUS, 1, 1, 2));
        spawns.add(creature(builder, "endoceras", PanthalassaEntityTypes.ENDOCERAS, 1, 1, 1));
        spawns.add(creature(builder, "helicoprion", PanthalassaEntityTypes.HELICOPRION, 3, 3, 5));
        spawns.add(creature(builder, "kronosaurus", PanthalassaEntityTypes.KRONOSAURUS, 2, 1, 3));
        spawns.add(creature(builder, "leedsichthys", PanthalassaEntityTypes.LEEDSICHTHYS, 2, 1, 2));
        spawns.add(creature(builder, "megalodon", PanthalassaEntityTypes.MEGALODON, 1, 1, 1));
        spawns.add(creature(builder, "mosasaurus", PanthalassaEntityTypes.MOSASAURUS, 1, 1, 1));
        spawns.add(creature(builder, "thalassomedon", PanthalassaEntityTypes.THALASSOMEDON, 3, 1, 2));
        // Closes "entities" so the builder is back at the root before build() is called.
        builder.pop();
        // List.copyOf makes the public list unmodifiable, so later code cannot add or remove
        // creatures.
        SPAWNS = List.copyOf(spawns);
        SPEC = builder.build();
    }

    private PanthalassaConfig() {
    }

    /**
     * Opens a section named after the creature, defines its four values, closes the section and
     * returns the handles, so each call leaves the builder's nesting as it found it.
     */
    private static CreatureSpawns creature(ModConfigSpec.Builder builder, String name, Supplier<? extends EntityType<?>> type,
                                           int spawnRate, int minGroupSize, int maxGroupSize) {
        builder.push(name);
        // A rate of 0 is in range and disables spawning; there is no upper bound beyond
        // Integer.MAX_VALUE.
        ModConfigSpec.IntValue rate = builder
                .comment("Spawn rates are proportional to this value. Set to 0 to disable spawning")
                .worldRestart()
                .defineInRange("spawn_rate", spawnRate, 0, Integer.MAX_VALUE);
        // Group sizes start at 1. Each bound is range-checked on its own.
        ModConfigSpec.IntValue min = builder
                .comment("Minimum number of this creature that will spawn in each group")
                .worldRestart()
                .defineInRange("min_group_size", minGroupSize, 1, Integer.MAX_VALUE);
        ModConfigSpec.IntValue max = builder
                .comment("Maximum number of this creature that will spawn in each group")
                .worldRestart()
                .defineInRange("max_group_size", maxGroupSize, 1, Integer.MAX_VALUE);
        // An empty list is accepted. "minecraft:ocean" is the value used for a newly added entry,
        // and isBiomeEntry validates each element.
        ModConfigSpec.ConfigValue<List<? extends String>> biomes = builder
                .comment("Allow spawns in these biomes, by id (minecraft:ocean) or by tag (#minecraft:is_ocean)")
                .worldRestart()
                .defineListAllowEmpty("biome_whitelist", OCEANS_AND_RIVERS, () -> "minecraft:ocean", PanthalassaConfig::isBiomeEntry);
        builder.pop();
        return new CreatureSpawns(type, rate, min, max, biomes);
    }

    /**
     * Accepts only strings that parse as a resource location once one leading '#' is removed. For
     * example, "#minecraft:is_ocean" is checked as "minecraft:is_ocean". Non-strings fail the
     * instanceof test and are rejected.
     */
    private static boolean isBiomeEntry(Object entry) {
        return entry instanceof String id && ResourceLocation.tryParse(id.startsWith("#") ? id.substring(1) : id) != null;
    }
}

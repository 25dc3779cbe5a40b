// Stand-in host (not the game): an integrated game in one process. The first start in a JVM boots
// the mods once; every start then loads the configs from its game directory, applies the biome
// modifiers to a fresh set of biomes and makes a fresh server level and client mirror.
package standin.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import standin.client.ClientMirror;

public final class Host {
    static {
        // The bus logs through log4j-api; without this it complains that log4j-core is missing.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private static boolean booted;
    private final Path gameDir;
    private final List<String> log = new ArrayList<>();
    private final ServerLevel level;
    private final ClientMirror client;
    private final Map<ResourceLocation, Holder.Reference<Biome>> biomes = Biomes.create();
    private final Console console = new Console(this);

    private Host(Path gameDir) throws IOException {
        this.gameDir = gameDir;
        if (!booted) Loader.construct();
        loadConfigs();
        if (!booted) Loader.setup();
        booted = true;
        List<BiomeModifier> modifiers = biomeModifiers();
        biomes.values().forEach(b -> b.value().modifiableBiomeInfo().applyBiomeModifiers(b, modifiers));
        // Every start makes a level with seed 0, whereas the game picks a random seed for a new
        // world unless one is given; the console's seed command changes it afterwards.
        this.level = new ServerLevel(0L);
        this.client = new ClientMirror(level);
    }

    public static Host start(Path gameDir) {
        try {
            return new Host(gameDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ServerLevel level() {
        return level;
    }

    public ClientMirror client() {
        return client;
    }

    /** What the start reported: config files written or corrected, biome modifiers read. */
    public List<String> log() {
        return log;
    }

    public List<ModContainer> mods() {
        return Loader.MODS;
    }

    public Holder.Reference<Biome> biome(ResourceLocation id) {
        return biomes.get(id);
    }

    public Entity summon(String typeId, double x, double y, double z) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(typeId));
        if (type == null) throw new IllegalArgumentException("Unknown entity type " + typeId);
        Entity entity = type.create(level);
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        if (entity instanceof Mob mob)
            mob.finalizeSpawn(level, new DifficultyInstance(level.getDifficulty()), MobSpawnType.COMMAND, null);
        level.addFreshEntity(entity);
        return entity;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            level.tick();
            client.sync();
        }
    }

    public List<String> run(String line) {
        return console.run(line);
    }

    private void loadConfigs() {
        for (ModContainer mod : Loader.MODS) {
            for (ModConfig config : mod.getConfigs()) {
                // Unlike NeoForge, which keeps server configs in each world's serverconfig folder
                // and loads them when that world starts, every config here, whatever its type, is
                // read from or written to the game directory's config folder at each start.
                Path file = gameDir.resolve("config").resolve(config.getFileName());
                boolean existed = Files.exists(file);
                List<String> notes = config.getSpec().load(file);
                notes.forEach(n -> log.add("config " + config.getFileName() + ": " + n));
                log.add((existed ? "loaded " : "wrote defaults to ") + gameDir.relativize(file));
            }
        }
    }

    /** Every data/<ns>/neoforge/biome_modifier/*.json of the mods, decoded by the codec its "type" names. */
    private List<BiomeModifier> biomeModifiers() throws IOException {
        List<BiomeModifier> modifiers = new ArrayList<>();
        // Only the mods' own class-path roots are searched, whereas NeoForge loads biome modifiers
        // from every enabled data pack, including ones outside the mods.
        for (Path root : Loader.ROOTS) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                    Path rel = data.relativize(file);
                    if (rel.getNameCount() < 4 || !rel.subpath(1, 3).toString().replace('\\', '/').equals("neoforge/biome_modifier")) continue;
                    JsonObject json;
                    try (Reader reader = Files.newBufferedReader(file)) {
                        json = JsonParser.parseReader(reader).getAsJsonObject();
                    }
                    ResourceLocation type = ResourceLocation.tryParse(json.has("type") ? json.get("type").getAsString() : "");
                    MapCodec<? extends BiomeModifier> codec = type == null ? null : NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.get(type);
                    // A modifier whose type has no registered codec is logged and skipped here,
                    // whereas NeoForge fails the data pack load with an error for it.
                    if (codec == null) {
                        log.add("biome modifier " + rel + ": unknown type " + json.get("type") + ", skipped");
                        continue;
                    }
                    JsonObject fields = json.deepCopy();
                    fields.remove("type");
                    modifiers.add(codec.decode(fields));
                    log.add("biome modifier " + rel + ": " + type);
                }
            }
        }
        return modifiers;
    }
}

// Stand-in host (not the game): the server console. One command per line ('#' starts a comment);
// each result is printed as one line. Entities are named by the id that summon printed.
package standin.host;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

final class Console {
    private final Host host;

    Console(Host host) {
        this.host = host;
    }

    List<String> run(String line) {
        int hash = line.indexOf('#');
        String command = (hash >= 0 ? line.substring(0, hash) : line).trim();
        if (command.isEmpty()) return List.of();
        String[] a = command.split("\\s+");
        try {
            return switch (a[0]) {
                case "seed" -> { level().setSeed(Long.parseLong(a[1])); yield List.of("seed set to " + a[1]); }
                case "difficulty" -> {
                    level().setDifficulty(Difficulty.valueOf(a[1].toUpperCase(Locale.ROOT)));
                    yield List.of("difficulty set to " + level().getDifficulty().name().toLowerCase(Locale.ROOT));
                }
                case "fill" -> fill(a);
                case "block" -> List.of(block(pos(a, 1)));
                case "summon" -> {
                    Entity e = host.summon(a[1], d(a[2]), d(a[3]), d(a[4]));
                    yield List.of("summoned " + name(e) + " at " + position(e));
                }
                case "tp" -> { Entity e = entity(a[1]); e.teleportTo(d(a[2]), d(a[3]), d(a[4]));
                    yield List.of((e.isPassenger() ? "kept riding, " + name(e) + " stays at " : "teleported " + name(e) + " to ") + position(e)); }
                case "tick" -> { host.tick(Integer.parseInt(a[1])); yield List.of("ticked " + a[1] + ", game time " + level().getGameTime()); }
                case "list" -> list();
                case "data" -> { Entity e = entity(a[1]); yield List.of(name(e) + " " + e.saveWithoutId(new CompoundTag())); }
                case "damage" -> damage(a);
                case "kill" -> { Entity e = entity(a[1]); e.kill(); yield List.of("killed " + name(e)); }
                case "reload" -> reload(entity(a[1]));
                case "spawns" -> spawns(a[1]);
                case "naturalspawn" -> NaturalSpawner.run(level(), biome(a[1]), Integer.parseInt(a[2]));
                case "render" -> host.client().render(entity(a[1]).getId(), a.length > 2 ? Float.parseFloat(a[2]) : 1.0F);
                case "config" -> config();
                case "creative" -> creative();
                case "quit" -> List.of("bye");
                default -> List.of("unknown command: " + a[0]);
            };
        } catch (RuntimeException e) {
            return List.of("error: " + (e instanceof ArrayIndexOutOfBoundsException ? "missing argument in '" + command + "'" : e));
        }
    }

    private ServerLevel level() {
        return host.level();
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private Entity entity(String id) {
        Entity e = level().getEntity(Integer.parseInt(id.startsWith("#") ? id.substring(1) : id));
        if (e == null) throw new IllegalArgumentException("no entity " + id);
        return e;
    }

    static String name(Entity e) {
        return "#" + e.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
    }

    static String position(Entity e) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", e.getX(), e.getY(), e.getZ());
    }

    private List<String> fill(String[] a) {
        BlockPos from = pos(a, 1), to = pos(a, 4);
        // Unlike the game's fill command, which refuses a region larger than its block limit, no
        // limit is checked here; corners 0 0 0 and 9 9 9 set 1000 blocks, each with its default
        // state.
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(a[7]));
        if (block == null) throw new IllegalArgumentException("unknown block " + a[7]);
        int n = 0;
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++)
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++)
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++, n++)
                    level().setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
        return List.of("filled " + n + " blocks with " + a[7]);
    }

    private String block(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        FluidState fluid = level().getFluidState(pos);
        return pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": " + BuiltInRegistries.BLOCK.getKey(state.getBlock())
                + ", fluid " + (fluid.isEmpty() ? "none" : fluid.is(FluidTags.WATER) ? "water" : "other")
                + ", " + (state.getCollisionShape(level(), pos).isEmpty() ? "passable" : "solid");
    }

    private List<String> list() {
        List<String> out = new ArrayList<>();
        for (Entity e : level().entities()) {
            StringBuilder sb = new StringBuilder(name(e)).append(" pos=").append(position(e));
            if (e instanceof LivingEntity living)
                sb.append(String.format(Locale.ROOT, " health=%.1f/%.1f", living.getHealth(), living.getMaxHealth()));
            sb.append(" inWater=").append(e.isInWater());
            sb.append(" vehicle=").append(e.getVehicle() == null ? "-" : "#" + e.getVehicle().getId());
            if (e instanceof Mob mob) {
                sb.append(" target=").append(mob.getTarget() == null ? "-" : "#" + mob.getTarget().getId());
                if (mob instanceof PanthalassaCreature creature) sb.append(" attack=").append(attackState(creature.getAttackState()));
                sb.append(" goals=").append(goals(mob.getGoalSelector().getRunningGoals().map(w -> w.getGoal())));
                sb.append(" targeting=").append(goals(mob.getTargetSelector().getRunningGoals().map(w -> w.getGoal())));
            }
            out.add(sb.toString());
        }
        return out.isEmpty() ? List.of("no entities") : out;
    }

    private static String attackState(byte state) {
        String name = switch (state) {
            case PanthalassaCreature.STATE_NONE -> "none";
            case PanthalassaCreature.STATE_BREACHING -> "breaching";
            case PanthalassaCreature.STATE_BREACHING_JAWS_OPEN -> "breaching_jaws_open";
            case PanthalassaCreature.STATE_GRABBING -> "grabbing";
            case PanthalassaCreature.STATE_WATER_EDGE_HAUL -> "water_edge_haul";
            case PanthalassaCreature.STATE_WALL_RUN -> "wall_run";
            default -> "unknown";
        };
        return name + "(" + state + ")";
    }

    private static String goals(Stream<Goal> goals) {
        // An anonymous goal is named after the class it extends.
        return goals.map(g -> g.getClass().isAnonymousClass() ? g.getClass().getSuperclass().getSimpleName() : g.getClass().getSimpleName()).toList().toString();
    }

    private List<String> damage(String[] a) {
        Entity target = entity(a[1]);
        float amount = Float.parseFloat(a[2]);
        Entity attacker = a.length > 3 ? entity(a[3]) : null;
        // Unlike the game's damage command, which takes the damage type as an argument, the source
        // here follows from the optional attacker: a player gives a player attack, another living
        // entity a mob attack, anything else or no attacker a generic source.
        boolean hurt = target.hurt(attacker instanceof Player p ? target.damageSources().playerAttack(p)
                : attacker instanceof LivingEntity l ? target.damageSources().mobAttack(l) : target.damageSources().generic(), amount);
        String health = target instanceof LivingEntity l ? String.format(Locale.ROOT, ", health %.1f/%.1f", l.getHealth(), l.getMaxHealth()) : "";
        return List.of(name(target) + (hurt ? " took damage" : " took no damage") + health);
    }

    private List<String> reload(Entity e) {
        CompoundTag tag = e.saveWithoutId(new CompoundTag());
        e.discard();
        Entity loaded = e.getType().create(level());
        loaded.load(tag);
        level().addFreshEntity(loaded);
        return List.of("reloaded " + name(e) + " as " + name(loaded));
    }

    private Holder.Reference<Biome> biome(String id) {
        Holder.Reference<Biome> biome = host.biome(ResourceLocation.parse(id));
        if (biome == null) throw new IllegalArgumentException("unknown biome " + id);
        return biome;
    }

    private List<String> spawns(String id) {
        List<String> out = new ArrayList<>();
        MobSpawnSettings settings = biome(id).value().getMobSettings();
        for (MobCategory category : MobCategory.values())
            for (MobSpawnSettings.SpawnerData data : settings.getMobs(category))
                out.add(id + " " + category.name().toLowerCase(Locale.ROOT) + ": " + BuiltInRegistries.ENTITY_TYPE.getKey(data.type)
                        + " weight " + data.getWeight() + ", group " + data.minCount + "-" + data.maxCount);
        return out.isEmpty() ? List.of(id + ": no spawns") : out;
    }

    private List<String> config() {
        List<String> out = new ArrayList<>();
        for (ModContainer mod : host.mods()) {
            IConfigScreenFactory factory = mod.getExtensionPoint(IConfigScreenFactory.class);
            if (factory == null) { out.add(mod.getModId() + ": no config screen"); continue; }
            Screen screen = factory.createScreen(mod, null);
            out.addAll(screen.lines());
        }
        return out;
    }

    private List<String> creative() {
        List<String> out = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            List<ItemStack> items = tab.getDisplayItems();
            out.add("tab " + id + " \"" + tab.getDisplayName().getString() + "\" (icon " + tab.getIconItem().getItem() + "), " + items.size() + " items");
            for (ItemStack stack : items) out.add("  " + stack.getItem() + " \"" + stack.getItem().getName().getString() + "\"");
        }
        return out;
    }
}

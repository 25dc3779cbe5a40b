package com.github.selrelix.panthalassa.entity.creature.behaviour.combat;

import com.github.selrelix.panthalassa.registry.PanthalassaEntityTypes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Prey groups for a predator. Groups are {@link Supplier}s, resolved lazily on first use,
 * so registry-backed types are safe to list. Pack-only prey is tracked separately
 * ({@link #needsPack}), threats count as prey too ({@link #threats}), and players can be
 * flagged as hunted.
 */
public final class PreyRules {

    // --- reusable group pools (resolved lazily, so Panthalassa types are safe) ------
    public static final List<Supplier<? extends EntityType<?>>> SMALL_FISH = List.of(
        () -> EntityType.COD, () -> EntityType.SALMON, () -> EntityType.TROPICAL_FISH,
        () -> EntityType.PUFFERFISH, () -> EntityType.TADPOLE,
        PanthalassaEntityTypes.COELACANTH, PanthalassaEntityTypes.ANOMALOCARIS);
    public static final List<Supplier<? extends EntityType<?>>> CEPHALOPODS =
        List.of(() -> EntityType.SQUID, () -> EntityType.GLOW_SQUID);
    public static final List<Supplier<? extends EntityType<?>>> DOLPHINS = List.of(() -> EntityType.DOLPHIN);
    public static final List<Supplier<? extends EntityType<?>>> TURTLES = List.of(() -> EntityType.TURTLE);
    public static final List<Supplier<? extends EntityType<?>>> SWIMMING_MAMMALS = List.of(
        () -> EntityType.PIG, () -> EntityType.COW, () -> EntityType.MOOSHROOM,
        () -> EntityType.SHEEP, () -> EntityType.GOAT, () -> EntityType.HORSE,
        () -> EntityType.DONKEY, () -> EntityType.MULE, () -> EntityType.LLAMA,
        () -> EntityType.TRADER_LLAMA, () -> EntityType.CAMEL, () -> EntityType.POLAR_BEAR,
        () -> EntityType.PANDA);
    public static final List<Supplier<? extends EntityType<?>>> RABBITS = List.of(() -> EntityType.RABBIT);
    public static final List<Supplier<? extends EntityType<?>>> HUMANOIDS = List.of(
        () -> EntityType.VILLAGER, () -> EntityType.WANDERING_TRADER, () -> EntityType.WITCH,
        () -> EntityType.PILLAGER, () -> EntityType.VINDICATOR, () -> EntityType.EVOKER,
        () -> EntityType.ILLUSIONER, () -> EntityType.ZOMBIE, () -> EntityType.HUSK,
        () -> EntityType.DROWNED, () -> EntityType.ZOMBIE_VILLAGER, () -> EntityType.SKELETON,
        () -> EntityType.STRAY, () -> EntityType.BOGGED, () -> EntityType.WITHER_SKELETON,
        () -> EntityType.PIGLIN, () -> EntityType.PIGLIN_BRUTE, () -> EntityType.ZOMBIFIED_PIGLIN);
    public static final List<Supplier<? extends EntityType<?>>> RAVAGERS =
        List.of(() -> EntityType.RAVAGER);
    public static final List<Supplier<? extends EntityType<?>>> LARGE_PANTHALASSA = List.of(
        PanthalassaEntityTypes.BASILOSAURUS, PanthalassaEntityTypes.LEEDSICHTHYS,
        PanthalassaEntityTypes.ENDOCERAS, PanthalassaEntityTypes.HELICOPRION,
        PanthalassaEntityTypes.THALASSOMEDON, PanthalassaEntityTypes.DUNKLEOSTEUS,
        PanthalassaEntityTypes.KRONOSAURUS, PanthalassaEntityTypes.MEGALODON,
        PanthalassaEntityTypes.MOSASAURUS);
    public static final List<Supplier<? extends EntityType<?>>> ARCHELON =
        List.of(PanthalassaEntityTypes.ARCHELON);
    public static final List<Supplier<? extends EntityType<?>>> ANGLERFISH =
        List.of(PanthalassaEntityTypes.ANGLERFISH);
    /**
     * ENDOCERAS is also in LARGE_PANTHALASSA; types are collected into sets, so listing a type in
     * two groups adds it only once.
     */
    public static final List<Supplier<? extends EntityType<?>>> NAUTILOIDS =
        List.of(PanthalassaEntityTypes.ENDOCERAS);
    public static final List<Supplier<? extends EntityType<?>>> COELACANTH =
        List.of(PanthalassaEntityTypes.COELACANTH);
    public static final List<Supplier<? extends EntityType<?>>> BASILOSAURUS =
        List.of(PanthalassaEntityTypes.BASILOSAURUS);

    /**
     * Every builder method returns a new instance that shares these lists. The resolved caches
     * below start null in each instance, so each one resolves its own sets.
     */
    private final List<List<Supplier<? extends EntityType<?>>>> groups;
    private final List<List<Supplier<? extends EntityType<?>>>> packGroups;
    private final List<List<Supplier<? extends EntityType<?>>>> threatGroups;
    private final boolean players;
    private final boolean playersAreThreats;
    /**
     * These stay null until the first query, then are fixed for this instance. A supplier is read
     * once, so a type it would return later is never seen.
     */
    private Set<EntityType<?>> resolved;          // prey types, lazily
    private Set<EntityType<?>> resolvedPack;
    private Set<EntityType<?>> resolvedThreats;

    private PreyRules(List<List<Supplier<? extends EntityType<?>>>> groups,
                      List<List<Supplier<? extends EntityType<?>>>> packGroups,
                      List<List<Supplier<? extends EntityType<?>>>> threatGroups,
                      boolean players, boolean playersAreThreats) {
        this.groups = groups;
        this.packGroups = packGroups;
        this.threatGroups = threatGroups;
        this.players = players;
        this.playersAreThreats = playersAreThreats;
    }

    /** Rules with the given prey groups and nothing else. */
    @SafeVarargs
    public static PreyRules of(List<Supplier<? extends EntityType<?>>>... groups) {
        // List.of copies the varargs array and rejects null groups. No groups gives an empty prey
        // set, and then only threats count as prey.
        return new PreyRules(List.of(groups), List.of(), List.of(), false, false);
    }

    /** Prey types that are only hunted in packs; they count as prey and answer
     *  {@link #needsPack}. Replaces any earlier pack groups. */
    @SafeVarargs
    public final PreyRules inPacks(List<Supplier<? extends EntityType<?>>>... packOnly) {
        // Keeps the prey groups, threats and player flags, and replaces only the pack groups.
        return new PreyRules(groups, List.of(packOnly), threatGroups, players, playersAreThreats);
    }

    /** Threat types; they also count as prey for {@link #isPrey}. Players are handled
     *  separately ({@link #playersAsThreats}). Replaces any earlier threat groups. */
    @SafeVarargs
    public final PreyRules threats(List<Supplier<? extends EntityType<?>>>... threats) {
        return new PreyRules(groups, packGroups, List.of(threats), players, playersAreThreats);
    }

    /** Marks players as hunted, but not as threats. */
    public PreyRules andPlayers() {
        // Sets playersAreThreats back to false, so calling this after playersAsThreats() undoes
        // the threat flag. Call order matters.
        return new PreyRules(groups, packGroups, threatGroups, true, false);
    }

    /** Marks players as hunted and as threats. */
    public PreyRules playersAsThreats() {
        return new PreyRules(groups, packGroups, threatGroups, true, true);
    }

    /**
     * isPrey does not read this flag. A player counts as prey there only when playersAreThreats is
     * set, so callers must check this separately.
     */
    public boolean huntsPlayers() {
        return players;
    }

    /** True if {@code entity} is prey or a threat of this predator. */
    public boolean isPrey(LivingEntity entity) {
        // Prey types are checked first. Threats also count as prey, and that includes players
        // marked as threats.
        return types().contains(entity.getType()) || isThreat(entity);
    }

    /** True if {@code entity} is a flagged threat. Players count when
     *  {@link #playersAsThreats()} was used. */
    public boolean isThreat(LivingEntity entity) {
        // Players are decided by the flag alone. Their type is never looked up, even if a threat
        // group lists it.
        if (entity instanceof Player) return playersAreThreats;
        return threatTypes().contains(entity.getType());
    }

    /** True if {@code entity} is a pack-only prey type. */
    public boolean needsPack(LivingEntity entity) {
        return packTypes().contains(entity.getType());
    }

    /** Every prey type, pack-only ones included. */
    private Set<EntityType<?>> types() {
        // Suppliers are first read on the first query, not at construction. Registry-backed types
        // must be registered by then.
        if (resolved == null) {
            Set<EntityType<?>> set = new HashSet<>();
            for (List<Supplier<? extends EntityType<?>>> g : groups) {
                for (Supplier<? extends EntityType<?>> s : g) {
                    set.add(s.get());
                }
            }
            // Pack-only types are merged in, so needsPack types also pass isPrey. This call also
            // fills the pack cache.
            set.addAll(packTypes());
            resolved = set;
        }
        return resolved;
    }

    /** The threat types. Players add no types; {@link #isThreat} checks them directly. */
    private Set<EntityType<?>> threatTypes() {
        // With no threat groups this resolves to an empty set, and only the player flag can make a
        // threat.
        if (resolvedThreats == null) {
            Set<EntityType<?>> set = new HashSet<>();
            for (List<Supplier<? extends EntityType<?>>> g : threatGroups) {
                for (Supplier<? extends EntityType<?>> s : g) {
                    set.add(s.get());
                }
            }
            resolvedThreats = set;
        }
        return resolvedThreats;
    }

    private Set<EntityType<?>> packTypes() {
        if (resolvedPack == null) {
            Set<EntityType<?>> set = new HashSet<>();
            for (List<Supplier<? extends EntityType<?>>> g : packGroups) {
                for (Supplier<? extends EntityType<?>> s : g) {
                    set.add(s.get());
                }
            }
            resolvedPack = set;
        }
        return resolvedPack;
    }
}

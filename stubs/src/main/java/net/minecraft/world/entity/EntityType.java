// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (not the game): how to make an entity, its
// category and size. The vanilla types the mod names are plain entities (standin.world.PlainMob) with the
// game's sizes and health, plus the survival player and the boat, registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import standin.world.PlainMob;

public class EntityType<T extends Entity> {
    public static final EntityType<PlainMob> BOGGED = mob("bogged", MobCategory.MONSTER, 0.6f, 1.99f, 16);
    public static final EntityType<PlainMob> CAMEL = mob("camel", MobCategory.CREATURE, 1.7f, 2.375f, 32);
    public static final EntityType<PlainMob> COD = mob("cod", MobCategory.WATER_AMBIENT, 0.5f, 0.3f, 3);
    public static final EntityType<PlainMob> COW = mob("cow", MobCategory.CREATURE, 0.9f, 1.4f, 10);
    public static final EntityType<PlainMob> DOLPHIN = mob("dolphin", MobCategory.WATER_CREATURE, 0.9f, 0.6f, 10);
    public static final EntityType<PlainMob> DONKEY = mob("donkey", MobCategory.CREATURE, 1.3964844f, 1.5f, 15);
    public static final EntityType<PlainMob> DROWNED = mob("drowned", MobCategory.MONSTER, 0.6f, 1.95f, 20);
    public static final EntityType<PlainMob> EVOKER = mob("evoker", MobCategory.MONSTER, 0.6f, 1.95f, 24);
    public static final EntityType<PlainMob> GLOW_SQUID = mob("glow_squid", MobCategory.UNDERGROUND_WATER_CREATURE, 0.8f, 0.8f, 10);
    public static final EntityType<PlainMob> GOAT = mob("goat", MobCategory.CREATURE, 0.9f, 1.3f, 10);
    public static final EntityType<PlainMob> HORSE = mob("horse", MobCategory.CREATURE, 1.3964844f, 1.6f, 15);
    public static final EntityType<PlainMob> HUSK = mob("husk", MobCategory.MONSTER, 0.6f, 1.95f, 20);
    public static final EntityType<PlainMob> ILLUSIONER = mob("illusioner", MobCategory.MONSTER, 0.6f, 1.95f, 32);
    public static final EntityType<PlainMob> LLAMA = mob("llama", MobCategory.CREATURE, 0.9f, 1.87f, 15);
    public static final EntityType<PlainMob> MOOSHROOM = mob("mooshroom", MobCategory.CREATURE, 0.9f, 1.4f, 10);
    public static final EntityType<PlainMob> MULE = mob("mule", MobCategory.CREATURE, 1.3964844f, 1.6f, 15);
    public static final EntityType<PlainMob> PANDA = mob("panda", MobCategory.CREATURE, 1.3f, 1.25f, 20);
    public static final EntityType<PlainMob> PIG = mob("pig", MobCategory.CREATURE, 0.9f, 0.9f, 10);
    public static final EntityType<PlainMob> PIGLIN = mob("piglin", MobCategory.MONSTER, 0.6f, 1.95f, 16);
    public static final EntityType<PlainMob> PIGLIN_BRUTE = mob("piglin_brute", MobCategory.MONSTER, 0.6f, 1.95f, 50);
    public static final EntityType<PlainMob> PILLAGER = mob("pillager", MobCategory.MONSTER, 0.6f, 1.95f, 24);
    public static final EntityType<PlainMob> POLAR_BEAR = mob("polar_bear", MobCategory.CREATURE, 1.4f, 1.4f, 30);
    public static final EntityType<PlainMob> PUFFERFISH = mob("pufferfish", MobCategory.WATER_AMBIENT, 0.7f, 0.7f, 3);
    public static final EntityType<PlainMob> RABBIT = mob("rabbit", MobCategory.CREATURE, 0.4f, 0.5f, 3);
    public static final EntityType<PlainMob> RAVAGER = mob("ravager", MobCategory.MONSTER, 1.95f, 2.2f, 100);
    public static final EntityType<PlainMob> SALMON = mob("salmon", MobCategory.WATER_AMBIENT, 0.7f, 0.4f, 3);
    public static final EntityType<PlainMob> SHEEP = mob("sheep", MobCategory.CREATURE, 0.9f, 1.3f, 8);
    public static final EntityType<PlainMob> SKELETON = mob("skeleton", MobCategory.MONSTER, 0.6f, 1.99f, 20);
    public static final EntityType<PlainMob> SQUID = mob("squid", MobCategory.WATER_CREATURE, 0.8f, 0.8f, 10);
    public static final EntityType<PlainMob> STRAY = mob("stray", MobCategory.MONSTER, 0.6f, 1.99f, 20);
    public static final EntityType<PlainMob> TADPOLE = mob("tadpole", MobCategory.CREATURE, 0.4f, 0.3f, 6);
    public static final EntityType<PlainMob> TRADER_LLAMA = mob("trader_llama", MobCategory.CREATURE, 0.9f, 1.87f, 15);
    public static final EntityType<PlainMob> TROPICAL_FISH = mob("tropical_fish", MobCategory.WATER_AMBIENT, 0.5f, 0.4f, 3);
    public static final EntityType<PlainMob> TURTLE = mob("turtle", MobCategory.CREATURE, 1.2f, 0.4f, 30);
    public static final EntityType<PlainMob> VILLAGER = mob("villager", MobCategory.MISC, 0.6f, 1.95f, 20);
    public static final EntityType<PlainMob> VINDICATOR = mob("vindicator", MobCategory.MONSTER, 0.6f, 1.95f, 24);
    public static final EntityType<PlainMob> WANDERING_TRADER = mob("wandering_trader", MobCategory.CREATURE, 0.6f, 1.95f, 20);
    public static final EntityType<PlainMob> WITCH = mob("witch", MobCategory.MONSTER, 0.6f, 1.95f, 26);
    public static final EntityType<PlainMob> WITHER_SKELETON = mob("wither_skeleton", MobCategory.MONSTER, 0.7f, 2.4f, 20);
    public static final EntityType<PlainMob> ZOMBIE = mob("zombie", MobCategory.MONSTER, 0.6f, 1.95f, 20);
    public static final EntityType<PlainMob> ZOMBIE_VILLAGER = mob("zombie_villager", MobCategory.MONSTER, 0.6f, 1.95f, 20);
    public static final EntityType<PlainMob> ZOMBIFIED_PIGLIN = mob("zombified_piglin", MobCategory.MONSTER, 0.6f, 1.95f, 20);
    public static final EntityType<ServerPlayer> PLAYER = living("player", Builder.of(ServerPlayer::new, MobCategory.MISC).sized(0.6f, 1.8f), 20);
    public static final EntityType<Boat> BOAT = register("boat", Builder.of(Boat::new, MobCategory.MISC).sized(1.375f, 0.5625f));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        this.factory = factory; this.category = category; this.dimensions = dimensions;
    }

    private static EntityType<PlainMob> mob(String name, MobCategory category, float width, float height, double health) {
        return living(name, Builder.of(PlainMob::new, category).sized(width, height), health);
    }
    private static <T extends LivingEntity> EntityType<T> living(String name, Builder<T> builder, double health) {
        EntityType<T> type = register(name, builder);
        // Each living type gets the base set plus only its health and a follow range of 16. The
        // game gives its mobs their own speeds, attack damage and follow ranges, such as 35 for
        // the zombie.
        DefaultAttributes.put(type, LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.FOLLOW_RANGE, 16.0).build());
        return type;
    }
    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    /**
     * Always builds a new entity, unlike the game, which returns null when the type's feature flag
     * is not enabled in the level.
     */
    public T create(Level level) { return factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    @Override public String toString() { ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this); return id == null ? "unregistered" : id.toString(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = new EntityDimensions(0.6f, 1.8f);

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> sized(float width, float height) { dimensions = new EntityDimensions(width, height); return this; }
        /**
         * The id is ignored here, while the game's builder uses it to look up the type's
         * data-fixer schema.
         */
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, dimensions); }
    }
}

/*
 * Declares the thirteen creature entity types in one deferred register under the mod's id. Each
 * constant is a holder that is filled only when the register fires, so calling get() on one before
 * registration fails. Every entry goes through one private helper. The helper fixes the spawn
 * category and the unscaled box size, and passes the registry name to build as the type's id.
 */
package com.github.selrelix.panthalassa.registry;

import com.github.selrelix.panthalassa.Panthalassa;
import com.github.selrelix.panthalassa.entity.creature.CreatureAnglerfish;
import com.github.selrelix.panthalassa.entity.creature.CreatureAnomalocaris;
import com.github.selrelix.panthalassa.entity.creature.CreatureArchelon;
import com.github.selrelix.panthalassa.entity.creature.CreatureBasilosaurus;
import com.github.selrelix.panthalassa.entity.creature.CreatureCoelacanth;
import com.github.selrelix.panthalassa.entity.creature.CreatureDunkleosteus;
import com.github.selrelix.panthalassa.entity.creature.CreatureEndoceras;
import com.github.selrelix.panthalassa.entity.creature.CreatureHelicoprion;
import com.github.selrelix.panthalassa.entity.creature.CreatureKronosaurus;
import com.github.selrelix.panthalassa.entity.creature.CreatureLeedsichthys;
import com.github.selrelix.panthalassa.entity.creature.CreatureMegalodon;
import com.github.selrelix.panthalassa.entity.creature.CreatureMosasaurus;
import com.github.selrelix.panthalassa.entity.creature.CreatureThalassomedon;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Field initialisers run in declaration order, so ENTITY_TYPES exists before any register call
 * below uses it.
 */
public final class PanthalassaEntityTypes {

    // Entries become registry objects only after this register is attached to the mod event bus.
    // Each name is the species id that asset paths, BiteTiming and the config keys are built from.
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, Panthalassa.MODID);

    // Width and height are the unscaled box; PanthalassaCreature caps the scaled box at two blocks.
    public static final DeferredHolder<EntityType<?>, EntityType<CreatureAnglerfish>> ANGLERFISH = register("anglerfish", CreatureAnglerfish::new, 0.8F, 0.6F);
    /**
     * Anomalocaris has the same width as the anglerfish but is 0.4 tall, the flattest box of the
     * set.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CreatureAnomalocaris>> ANOMALOCARIS = register("anomalocaris", CreatureAnomalocaris::new, 0.8F, 0.4F);
    /**
     * Archelon and basilosaurus are 1.2 wide but lower than the next three, at 0.6 and 0.8.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CreatureArchelon>> ARCHELON = register("archelon", CreatureArchelon::new, 1.2F, 0.6F);
    public static final DeferredHolder<EntityType<?>, EntityType<CreatureBasilosaurus>> BASILOSAURUS = register("basilosaurus", CreatureBasilosaurus::new, 1.2F, 0.8F);
    public static final DeferredHolder<EntityType<?>, EntityType<CreatureCoelacanth>> COELACANTH = register("coelacanth", CreatureCoelacanth::new, 0.7F, 0.5F);
    /**
     * Dunkleosteus, endoceras and helicoprion share one 1.2 by 1.0 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CreatureDunkleosteus>> DUNKLEOSTEUS = register("dunkleosteus", CreatureDunkleosteus::new, 1.2F, 1.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<CreatureEndoceras>> ENDOCERAS = register("endoceras", CreatureEndoceras::new, 1.2F, 1.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<CreatureHelicoprion>> HELICOPRION = register("helicoprion", CreatureHelicoprion::new, 1.2F, 1.0F);
    /**
     * This type and the four after it are 1.5 wide. Of these, only leedsichthys is taller than
     * 1.0, at 1.2.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CreatureKronosaurus>> KRONOSAURUS = register("kronosaurus", CreatureKronosaurus::new, 1.5F, 1.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<CreatureLeedsichthys>> LEEDSICHTHYS = register("leedsichthys", CreatureLeedsichthys::new, 1.5F, 1.2F);
    public static final DeferredHolder<EntityType<?>, EntityType<CreatureMegalodon>> MEGALODON = register("megalodon", CreatureMegalodon::new, 1.5F, 1.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<CreatureMosasaurus>> MOSASAURUS = register("mosasaurus", CreatureMosasaurus::new, 1.5F, 1.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<CreatureThalassomedon>> THALASSOMEDON = register("thalassomedon", CreatureThalassomedon::new, 1.5F, 1.0F);

    // Every creature lives in water, so all share the water creature spawn category.
    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String name, EntityType.EntityFactory<T> factory, float width, float height) {
        // The supplier defers building the type until the register fires. T is inferred from the
        // constructor reference, so each holder keeps its concrete entity class. sized sets the
        // base box that the entity's scale later multiplies.
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.of(factory, MobCategory.WATER_CREATURE).sized(width, height).build(name));
    }

    // Holds only static registry fields and is never instantiated.
    private PanthalassaEntityTypes() {}
}

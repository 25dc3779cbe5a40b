/*
 * Supplies the two registrations each creature entity type needs before it can exist in a world: a
 * base attribute set and a spawn placement rule. The attribute handler starts each set from the
 * living-entity defaults and then sets combat, movement and size values per type. The spawn
 * handler sends every type through one helper, so all of them share the same water placement and
 * the creature class's spawn check. Both handlers cover the same thirteen types and read them
 * through registry holders, which resolve only once the entity-type register hooked up in the mod
 * constructor has run.
 */
package com.github.selrelix.panthalassa;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.registry.PanthalassaEntityTypes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * Both events handled here are posted on the mod bus, so the subscriber must target MOD to receive
 * them.
 */
@EventBusSubscriber(modid = Panthalassa.MODID, bus = EventBusSubscriber.Bus.MOD)
public class PanthalassaEventHandler {

    /**
     * Each put maps one entity type to a built attribute supplier. Within a builder, an add for an
     * attribute the living base already holds replaces that base value, so the numbers below take
     * precedence over the defaults. Attributes that a type leaves out keep the base default.
     */
    @SubscribeEvent
    public static void createDefaultAttributes(EntityAttributeCreationEvent entityAttributeCreationEvent) {
        // MOVEMENT_SPEED is written as the float literal 0.1F and widened to double, giving about
        // 0.1000000015 rather than exactly 0.1; every type below uses the same value.
        entityAttributeCreationEvent.put(PanthalassaEntityTypes.ANGLERFISH.get(),
                LivingEntity.createLivingAttributes()
                        .add(Attributes.ATTACK_DAMAGE, 10.0D)
                        .add(Attributes.ATTACK_KNOCKBACK, 1.0d)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                        .add(Attributes.FOLLOW_RANGE, 20.0)
                        .add(Attributes.MAX_HEALTH, 40.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.1F)
                        .build());
        // 2.0 is the lowest attack damage in this set, and 30 health ties with COELACANTH for the
        // lowest.
        entityAttributeCreationEvent.put(PanthalassaEntityTypes.ANOMALOCARIS.get(),
                LivingEntity.createLivingAttributes()
                        .add(Attributes.ATTACK_DAMAGE, 2.0D)
                        .add(Attributes.ATTACK_KNOCKBACK, 1.0d)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                        .add(Attributes.FOLLOW_RANGE, 20.0)
                        .add(Attributes.MAX_HEALTH, 30.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.1F)
                        .build());
        // One of only three types given ARMOR, the others being DUNKLEOSTEUS at 20 and ENDOCERAS
        // at 15. 30 is the top of the vanilla armor attribute's range, and SCALE 1.3 makes the
        // entity 30% larger in each dimension.
        entityAttributeCreationEvent.put(PanthalassaEntityTypes.ARCHELON.get(),
                LivingEntity.createLivingAttributes()
                        .add(Attributes.ATTACK_DAMAGE, 5.0D)
                        .add(Attributes.ATTACK_KNOCKBACK, 1.0d)
                        .add(Attributes.ARMOR, 30.0d)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 2.0)
                        .add(Attributes.FOLLOW_RANGE, 20.0)
                        .add(Attributes.MAX_HEALTH, 60.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.1F)
                        .add(Attributes.SCALE, 1.3D)
                        .build());
        // 200 health ties with LEEDSICHTHYS for the highest in the set. SCALE 1.8 grows each
        // dimension by 80%.
        entityAttributeCreationEvent.put(PanthalassaEntityTypes.BASILOSAURUS.get(),
                LivingEntity.createLivingAttributes()
                        .add(Attributes.ATTACK_DAMAGE, 20.0D)
                        .add(Attributes.ATTACK_KNOCKBACK, 2.0d)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 2.0)
                        .add(Attributes.FOLLOW_RANGE, 20.0)
                        .add(Attributes.MAX_HEALTH, 200.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.1F)
                        .add(Attributes.SCALE, 1.8)
                        .build());
        // SCALE 1.7 makes this type nearly as large as BASILOSAURUS, while its damage and health
        // stay near the low end.
        entityAttributeCreationEvent.put(PanthalassaEntityTypes.COELACANTH.get(),
                LivingEntity.createLivingAttributes()
                        .add(Attributes.ATTACK_DAMAGE, 5.0D)
                        .add(Attributes.ATTACK_KNOCKBACK, 1.0d)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                        .add(Attributes.FOLLOW_RANGE, 20.0)
                        .add(Attributes.MAX_HEALTH, 30.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.1F)
                        .add(Attributes.SCALE, 1.7D)
                        .build());
        // ARMOR 20 is set here. Types with no ARMOR line keep whatever default the living base
        // gives them.
        entityAttributeCreationEvent.put(PanthalassaEntityTypes.DUNKLEOSTEUS.get(),
                LivingEntity.createLivingAttributes()
                        .add(Attributes.ATTACK_DAMAGE, 25.0D)
                        .add(Attributes.ATTACK_KNOCKBACK, 2.0d)
                        .add(Attributes.ARMOR, 20.0d)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                        .add(Attributes.FOLLOW_RANGE, 20.0)
                        .add(Attributes.MAX_HEALTH, 100.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.1F)
                        .build());

        // Same health and knockback as DUNKLEOSTEUS, with less damage (15 vs 25) and less armor
        // (15 vs 20).
        entityAttributeCreationEvent.put(PanthalassaEntityTypes.ENDOCERAS.get(),
                LivingEntity.createLivingAttributes()
                        .add(Attributes.ATTACK_DAMAGE, 15.0D)
                        .add(Attributes.ATTACK_KNOCKBACK, 2.0d)
                        .add(Attributes.ARMOR, 15.0d)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                        .add(Attributes.FOLLOW_RANGE, 20.0)
                        .add(Attributes.MAX_HEALTH, 100.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.1F)
                        .build());

        // FOLLOW_RANGE 32 instead of the usual 20 lets targeting reach further. MEGALODON and
        // MOSASAURUS use the same value.
        entityAttributeCreationEvent.put(PanthalassaEntityTypes.HELICOPRION.get(),
                LivingEntity.createLivingAttributes()
                        .add(Attributes.ATTACK_DAMAGE, 30.0D)
                        .add(Attributes.ATTACK_KNOCKBACK, 2.0d)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                        .add(Attributes.FOLLOW_RANGE, 32.0)
                        .add(Attributes.MAX_HEALTH, 140.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.1F)
                        .build());

        // FOLLOW_RANGE 100 is the largest here, five times the common 20, paired with the top
        // knockback value of 3.0.
        entityAttributeCreationEvent.put(PanthalassaEntityTypes.KRONOSAURUS.get(),
                LivingEntity.createLivingAttributes()
                        .add(Attributes.ATTACK_DAMAGE, 20.0D)
                        .add(Attributes.ATTACK_KNOCKBACK, 3.0d)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                        .add(Attributes.FOLLOW_RANGE, 100.0)
                        .add(Attributes.MAX_HEALTH, 125.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.1F)
                        .add(Attributes.SCALE, 1.4D)
                        .build());

        // Shares BASILOSAURUS's 200 health but has no SCALE, so it keeps the base size.
        entityAttributeCreationEvent.put(PanthalassaEntityTypes.LEEDSICHTHYS.get(),
                LivingEntity.createLivingAttributes()
                        .add(Attributes.ATTACK_DAMAGE, 20.0D)
                        .add(Attributes.ATTACK_KNOCKBACK, 2.0d)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 2.0)
                        .add(Attributes.FOLLOW_RANGE, 20.0)
                        .add(Attributes.MAX_HEALTH, 200.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.1F)
                        .build());

        // SCALE 2.0 doubles both width and height, as far as the creature's hitbox cap allows.
        entityAttributeCreationEvent.put(PanthalassaEntityTypes.MEGALODON.get(),
                LivingEntity.createLivingAttributes()
                        .add(Attributes.ATTACK_DAMAGE, 40.0D)
                        .add(Attributes.ATTACK_KNOCKBACK, 3.0d)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                        .add(Attributes.FOLLOW_RANGE, 32.0)
                        .add(Attributes.MAX_HEALTH, 175.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.1F)
                        .add(Attributes.SCALE, 2.0D)
                        .build());

        // SCALE 2.2 is the largest in the set, above MEGALODON's 2.0.
        entityAttributeCreationEvent.put(PanthalassaEntityTypes.MOSASAURUS.get(),
                LivingEntity.createLivingAttributes()
                        .add(Attributes.ATTACK_DAMAGE, 30.0D)
                        .add(Attributes.ATTACK_KNOCKBACK, 3.0d)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                        .add(Attributes.FOLLOW_RANGE, 32.0)
                        .add(Attributes.MAX_HEALTH, 130.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.1F)
                        .add(Attributes.SCALE, 2.2D)
                        .build());

        // No SCALE entry, so the size stays at the living base's default, like most types without
        // one.
        entityAttributeCreationEvent.put(PanthalassaEntityTypes.THALASSOMEDON.get(),
                LivingEntity.createLivingAttributes()
                        .add(Attributes.ATTACK_DAMAGE, 25.0D)
                        .add(Attributes.ATTACK_KNOCKBACK, 2.0d)
                        .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                        .add(Attributes.FOLLOW_RANGE, 20.0)
                        .add(Attributes.MAX_HEALTH, 150.0D)
                        .add(Attributes.MOVEMENT_SPEED, 0.1F)
                        .build());
    }

    /**
     * Every type goes through inWater, so changing the placement rule for one type means calling
     * event.register directly for it instead.
     */
    @SubscribeEvent
    public static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        inWater(event, PanthalassaEntityTypes.ANGLERFISH.get());
        inWater(event, PanthalassaEntityTypes.ANOMALOCARIS.get());
        inWater(event, PanthalassaEntityTypes.ARCHELON.get());
        inWater(event, PanthalassaEntityTypes.BASILOSAURUS.get());
        inWater(event, PanthalassaEntityTypes.COELACANTH.get());
        inWater(event, PanthalassaEntityTypes.DUNKLEOSTEUS.get());
        inWater(event, PanthalassaEntityTypes.ENDOCERAS.get());
        inWater(event, PanthalassaEntityTypes.HELICOPRION.get());
        inWater(event, PanthalassaEntityTypes.KRONOSAURUS.get());
        inWater(event, PanthalassaEntityTypes.LEEDSICHTHYS.get());
        inWater(event, PanthalassaEntityTypes.MEGALODON.get());
        inWater(event, PanthalassaEntityTypes.MOSASAURUS.get());
        inWater(event, PanthalassaEntityTypes.THALASSOMEDON.get());
    }

    /**
     * The bound ties EntityType<T> to T so that the static method reference
     * PanthalassaCreature::checkWaterSpawnRules type-checks as the spawn predicate for any
     * creature subclass. MOTION_BLOCKING_NO_LEAVES selects the heightmap used to find the spawn
     * column's top.
     */
    private static <T extends PanthalassaCreature> void inWater(RegisterSpawnPlacementsEvent event, EntityType<T> type) {
        // In water, on a motion-blocking surface, with our water-spawn rules replacing the
        // default checks.
        event.register(type, SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                PanthalassaCreature::checkWaterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

}

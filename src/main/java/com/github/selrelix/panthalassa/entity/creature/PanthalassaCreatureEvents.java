package com.github.selrelix.panthalassa.entity.creature;

import com.github.selrelix.panthalassa.Panthalassa;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PreyHold;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Game-bus hooks shared by all creatures: caps the damage dealt to held prey and keeps held
 * prey from dismounting.
 */
@EventBusSubscriber(modid = Panthalassa.MODID, bus = EventBusSubscriber.Bus.GAME)
public final class PanthalassaCreatureEvents {

    /**
     * Holds static hooks only and is never instantiated.
     */
    private PanthalassaCreatureEvents() {
    }

    @SubscribeEvent
    public static void capHeldPreyDamage(LivingDamageEvent.Pre event) {
        // Server only. The client's damage value is left unchanged.
        if (event.getEntity().level().isClientSide()) return;
        // Runs for every living entity, and PreyHold decides the capped amount.
        event.setNewDamage(PreyHold.capDamage(event.getEntity(), event.getNewDamage()));
    }

    /** Living prey cannot dismount a creature that is holding it. */
    @SubscribeEvent
    public static void onDismount(EntityMountEvent event) {
        // Only server-side dismounts are checked. Mount events pass through untouched.
        if (event.getLevel().isClientSide() || !event.isDismounting()) return;
        if (event.getEntityBeingMounted() instanceof PanthalassaCreature creature
                && creature.isHoldingPrey()
                && event.getEntityMounting().isAlive()) {
            event.setCanceled(true);
        }
    }
}

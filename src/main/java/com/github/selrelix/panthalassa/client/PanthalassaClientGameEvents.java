/*
 * Lays a living entity that is held in a creature's jaws across those jaws while it is drawn. The
 * Pre handler pushes the transform. It records each entity it pushed for in an identity set, which
 * it shares with the Post handler. Post pops only for entities found in that set, so every push is
 * matched by exactly one pop on the same pose stack.
 */
package com.github.selrelix.panthalassa.client;

import com.github.selrelix.panthalassa.Panthalassa;
import com.github.selrelix.panthalassa.client.render.HeldPreySpin;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Turns living prey held in a creature's jaws across them, on the game event bus and only on the
 * client.
 */
@EventBusSubscriber(modid = Panthalassa.MODID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class PanthalassaClientGameEvents {

    /** Living entities whose pose stack currently carries a held-prey transform. */
    private static final Set<LivingEntity> PUSHED = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Holds only static handlers and is never instantiated.
     */
    private PanthalassaClientGameEvents() {}

    // Lowest priority, so a handler that cancels Pre runs before the push and no matrix is left
    // unpopped when Post is then never posted.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        // Pushed before the living renderer applies its own body yaw and death flip, which push undoes.
        LivingEntity entity = event.getEntity();
        // push can decline by returning false. Then nothing is recorded and Post leaves the stack
        // alone.
        if (HeldPreySpin.isHeldInJaws(entity) && HeldPreySpin.push(entity, event.getPoseStack(), event.getPartialTick())) {
            // The set compares by identity, so two entities that compare equal can never share one
            // entry and skip each other's pop.
            PUSHED.add(entity);
        }
    }

    /**
     * Default priority is enough here, because whether to pop depends only on the set and not on
     * the order of the handlers.
     */
    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // Popped exactly when Pre pushed.
        if (PUSHED.remove(event.getEntity())) {
            // This balances the single push made in Pre. Popping without a matching push would
            // take a matrix off the renderer's own stack.
            event.getPoseStack().popPose();
        }
    }
}

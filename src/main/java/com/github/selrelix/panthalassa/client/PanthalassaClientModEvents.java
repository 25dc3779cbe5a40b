/*
 * Registers, on the client only, one GeckoLib-backed creature renderer for each Panthalassa entity
 * type, pairing each type with a fresh PanthalassaCreatureModel and its own shadow radius. The
 * game calls the single handler once, during renderer registration, and later invokes each stored
 * factory when it builds the renderers.
 */
package com.github.selrelix.panthalassa.client;

import com.github.selrelix.panthalassa.Panthalassa;
import com.github.selrelix.panthalassa.client.model.creature.PanthalassaCreatureModel;
import com.github.selrelix.panthalassa.client.render.creature.PanthalassaCreatureRenderer;
import com.github.selrelix.panthalassa.registry.PanthalassaEntityTypes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Dist.CLIENT keeps this class from being loaded on a dedicated server, where the renderer and
 * model classes it references do not exist; the MOD bus is where
 * EntityRenderersEvent.RegisterRenderers is posted.
 */
@EventBusSubscriber(modid = Panthalassa.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PanthalassaClientModEvents {

    /**
     * The class only holds a static handler, which the class-level subscriber annotation requires,
     * so it is never instantiated.
     */
    private PanthalassaClientModEvents() {}

    /**
     * The .get() calls resolve the registered entity types, which already exist by the time this
     * registration event fires.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each type gets its own model instance, built when its renderer is built. This matters
        // because PanthalassaCreatureModel caches pose bones per instance and FlipperDriver caches
        // rigs per model. Sharing one model across types would reuse one creature's bone lists for
        // another. The last argument is the shadow radius.
        event.registerEntityRenderer(PanthalassaEntityTypes.ANGLERFISH.get(), context -> new PanthalassaCreatureRenderer<>(context, new PanthalassaCreatureModel<>(), 0.7F));
        event.registerEntityRenderer(PanthalassaEntityTypes.ANOMALOCARIS.get(), context -> new PanthalassaCreatureRenderer<>(context, new PanthalassaCreatureModel<>(), 0.5F));
        event.registerEntityRenderer(PanthalassaEntityTypes.ARCHELON.get(), context -> new PanthalassaCreatureRenderer<>(context, new PanthalassaCreatureModel<>(), 1.5F));
        event.registerEntityRenderer(PanthalassaEntityTypes.BASILOSAURUS.get(), context -> new PanthalassaCreatureRenderer<>(context, new PanthalassaCreatureModel<>(), 1.5F));
        event.registerEntityRenderer(PanthalassaEntityTypes.COELACANTH.get(), context -> new PanthalassaCreatureRenderer<>(context, new PanthalassaCreatureModel<>(), 0.7F));
        event.registerEntityRenderer(PanthalassaEntityTypes.DUNKLEOSTEUS.get(), context -> new PanthalassaCreatureRenderer<>(context, new PanthalassaCreatureModel<>(), 1.5F));
        event.registerEntityRenderer(PanthalassaEntityTypes.ENDOCERAS.get(), context -> new PanthalassaCreatureRenderer<>(context, new PanthalassaCreatureModel<>(), 1.5F));
        event.registerEntityRenderer(PanthalassaEntityTypes.HELICOPRION.get(), context -> new PanthalassaCreatureRenderer<>(context, new PanthalassaCreatureModel<>(), 1.0F));
        event.registerEntityRenderer(PanthalassaEntityTypes.KRONOSAURUS.get(), context -> new PanthalassaCreatureRenderer<>(context, new PanthalassaCreatureModel<>(), 1.0F));
        event.registerEntityRenderer(PanthalassaEntityTypes.LEEDSICHTHYS.get(), context -> new PanthalassaCreatureRenderer<>(context, new PanthalassaCreatureModel<>(), 1.5F));
        event.registerEntityRenderer(PanthalassaEntityTypes.MEGALODON.get(), context -> new PanthalassaCreatureRenderer<>(context, new PanthalassaCreatureModel<>(), 1.0F));
        event.registerEntityRenderer(PanthalassaEntityTypes.MOSASAURUS.get(), context -> new PanthalassaCreatureRenderer<>(context, new PanthalassaCreatureModel<>(), 1.0F));
        // Radii here range from 0.5 to 1.5 and size only the shadow; an entity type gets a
        // renderer from this handler only if it has its own line here.
        event.registerEntityRenderer(PanthalassaEntityTypes.THALASSOMEDON.get(), context -> new PanthalassaCreatureRenderer<>(context, new PanthalassaCreatureModel<>(), 1.0F));
    }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher (not the game): one renderer
// per entity type, built from the registered providers; types without one get the host's plain vanilla renderers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import standin.client.PlainEntityRenderer;
import standin.client.PlainLivingRenderer;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context = new EntityRendererProvider.Context();

    public EntityRenderDispatcher(Map<EntityType<?>, EntityRendererProvider<?>> providers) { this.providers = providers; }

    @SuppressWarnings("unchecked")
    public <E extends Entity> EntityRenderer<? super E> getRenderer(E entity) {
        return (EntityRenderer<? super E>) renderers.computeIfAbsent(entity.getType(), type -> {
            EntityRendererProvider<?> provider = providers.get(type);
            if (provider != null) return provider.create(context);
            return entity instanceof LivingEntity ? new PlainLivingRenderer(context) : new PlainEntityRenderer(context);
        });
    }

    /** Draws the entity with the pose stack moved to (x, y, z) relative to the camera, in the light at its eyes. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource bufferSource) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        // Minecraft's dispatcher takes packedLight as an argument, while this one asks the
        // renderer for it. It also draws no shadow, fire or hitbox.
        renderer.render(entity, rotationYaw, partialTick, poseStack, bufferSource, renderer.getPackedLightCoords(entity, partialTick));
        poseStack.popPose();
    }
}

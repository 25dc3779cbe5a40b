// Host part of the stand-in (not the game): the plain renderer for non-living vanilla entities (a boat): the body
// turned by its yaw, drawn whole.
package standin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

public class PlainEntityRenderer extends EntityRenderer<Entity> {
    public PlainEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Vanilla's boat renderer uses a shadow radius of 0.8; this stub gives every plain entity
        // 0.5.
        this.shadowRadius = 0.5F;
    }

    static ResourceLocation vanillaTexture(Entity entity) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // Boat textures in vanilla live under textures/entity/boat/ by wood type, so this path
        // need not match the game's.
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + id.getPath() + ".png");
    }

    @Override
    public void render(Entity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        poseStack.mulPose(new Quaternionf().rotationY((180.0F - entityYaw) * Mth.DEG_TO_RAD));
        bufferSource.getBuffer(RenderType.entityCutoutNoCull(vanillaTexture(entity))).model(poseStack.last().pose(), packedLight);
        poseStack.popPose();
    }
}

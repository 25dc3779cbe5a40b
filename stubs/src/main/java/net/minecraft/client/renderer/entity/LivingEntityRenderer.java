// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer (not the game): turns the pose
// by the body yaw and the death flip and draws the body whole, with RenderLivingEvent.Pre/Post posted around it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    /**
     * The model argument is dropped; Minecraft's renderer keeps it along with a list of render
     * layers.
     */
    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.shadowRadius = shadowRadius;
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, bufferSource, packedLight)).isCanceled()) {
            return;
        }
        poseStack.pushPose();
        setupRotations(entity, poseStack, Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot), partialTick);
        // One buffer call draws the body whole, without the model's setupAnim, the render layers
        // or the name tag that Minecraft's renderer runs.
        bufferSource.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity))).model(poseStack.last().pose(), packedLight);
        poseStack.popPose();
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, bufferSource, packedLight));
    }

    /** Y by 180 - body yaw, then the death flip about Z growing to 90 degrees. */
    protected void setupRotations(T entity, PoseStack poseStack, float bodyYaw, float partialTick) {
        poseStack.mulPose(new Quaternionf().rotationY((180.0F - bodyYaw) * Mth.DEG_TO_RAD));
        if (entity.deathTime > 0) {
            float flip = Math.min(Mth.sqrt((entity.deathTime + partialTick - 1.0F) / 20.0F * 1.6F), 1.0F);
            poseStack.mulPose(new Quaternionf().rotationZ(flip * 90.0F * Mth.DEG_TO_RAD));
        }
    }
}

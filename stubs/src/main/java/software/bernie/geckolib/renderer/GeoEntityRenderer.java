// Stand-in for GeckoLib 4's software.bernie.geckolib.renderer.GeoEntityRenderer (not GeckoLib): scales by the
// entity's own scale, applies the root rotations, resets the bones to rest, runs the animation pass and then
// hands the texture, light, pose and every bone (depth first, in its posed frame) to the buffer.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        LivingEntity living = entity instanceof LivingEntity l ? l : null;
        float nativeScale = living != null ? living.getScale() : 1.0F;
        poseStack.scale(nativeScale, nativeScale, nativeScale);
        float bodyYaw = living != null ? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot) : entityYaw;
        applyRotations(entity, poseStack, entity.tickCount + partialTick, bodyYaw, partialTick, nativeScale);

        BakedGeoModel baked = model.getBakedModel(model.getModelResource(entity));
        // In GeckoLib this reset happens inside the animation processor; this stub resets every
        // bone to rest here, before each pass.
        baked.bones().values().forEach(GeoBone::resetToInitial);
        model.handleAnimations(entity, entity.getId(), new AnimationState<>(entity, partialTick), entity.tickCount + partialTick);

        VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(model.getTextureResource(entity)));
        buffer.model(poseStack.last().pose(), packedLight);
        // No cubes are built into vertices here, unlike GeckoLib; each bone is only handed to the
        // buffer with its posed matrix.
        for (GeoBone bone : baked.topLevelBones()) renderRecursively(poseStack, bone, buffer);
        poseStack.popPose();
    }

    /** Y by 180 - body yaw, then the vanilla death flip. */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        // GeckoLib's entity renderer also handles shaking, sleeping, spin attacks and upside-down
        // names here; this stub applies only the yaw and the death flip.
        poseStack.mulPose(new Quaternionf().rotationY((180.0F - rotationYaw) * Mth.DEG_TO_RAD));
        if (animatable instanceof LivingEntity living && living.deathTime > 0) {
            float flip = Math.min(Mth.sqrt((living.deathTime + partialTick - 1.0F) / 20.0F * 1.6F), 1.0F);
            poseStack.mulPose(new Quaternionf().rotationZ(flip * 90.0F * Mth.DEG_TO_RAD));
        }
    }

    /** The bone's offset (X negated), then its Z, Y, X rotation and scale about its pivot, in model units of 1/16. */
    private void renderRecursively(PoseStack poseStack, GeoBone bone, VertexConsumer buffer) {
        poseStack.pushPose();
        poseStack.translate(-bone.getPosX() / 16.0F, bone.getPosY() / 16.0F, bone.getPosZ() / 16.0F);
        poseStack.translate(bone.getPivotX() / 16.0F, bone.getPivotY() / 16.0F, bone.getPivotZ() / 16.0F);
        poseStack.mulPose(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        poseStack.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        poseStack.translate(-bone.getPivotX() / 16.0F, -bone.getPivotY() / 16.0F, -bone.getPivotZ() / 16.0F);
        buffer.bone(bone.getName(), poseStack.last().pose(), bone.getRotX(), bone.getRotY(), bone.getRotZ(), bone.getPivotX(), bone.getPivotY(), bone.getPivotZ());
        for (GeoBone child : bone.getChildBones()) renderRecursively(poseStack, child, buffer);
        poseStack.popPose();
    }
}

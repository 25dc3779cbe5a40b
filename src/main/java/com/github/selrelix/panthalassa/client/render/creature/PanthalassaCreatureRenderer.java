/*
 * Draws each creature through GeckoLib, with its root placed by the client swim motion and not by
 * the body yaw. render first asks HeldPreySpin whether the creature is itself held. If it is,
 * render pushes the predator-frame transform and sets heldSpin. applyRotations reads that flag
 * during super.render, skips its own yaw, pitch and roll, and applies only the scales. render then
 * pops the transform and clears the flag. The flag is instance state on one renderer shared by all
 * creatures of the type, so it is only meaningful between the push and the pop of a single render
 * call.
 */
package com.github.selrelix.panthalassa.client.render.creature;

import com.github.selrelix.panthalassa.DebugHooks;
import com.github.selrelix.panthalassa.client.model.creature.PanthalassaCreatureModel;
import com.github.selrelix.panthalassa.client.render.HeldPreySpin;
import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMotionState;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws every creature. The root transform comes from the client swim motion rather than the body
 * yaw: yaw first, then pitch and roll about the profile's root pivot, scaled by the profile's model
 * scale and, across the body, its width scale. This is the same transform SpineSolver and HeldPreySpin
 * use to place the spine joints and the jaw point, so the drawn body matches them.
 */
public class PanthalassaCreatureRenderer<T extends PanthalassaCreature> extends GeoEntityRenderer<T> {

    /**
     * True while this renderer has pushed a held-prey transform for the creature being drawn. The
     * transform already holds the predator's body frame, so no rotation of our own is applied then.
     */
    private boolean heldSpin;

    /** The last argument is the shadow radius. */
    public PanthalassaCreatureRenderer(EntityRendererProvider.Context context, PanthalassaCreatureModel<T> model, float shadowRadius) {
        super(context, model);
        // This assignment to the base renderer's field comes after super, so it replaces whatever
        // radius the base constructor left.
        this.shadowRadius = shadowRadius;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // A GeckoLib renderer is not a living renderer, so no RenderLivingEvent reaches a creature that
        // is itself held; it is turned across the jaws here instead.
        this.heldSpin = HeldPreySpin.isHeldInJaws(entity) && HeldPreySpin.pushUnrotated(entity, poseStack, partialTick);
        // Full brightness replaces the world light when the creature asks for it or the debug hook
        // turns it on. Otherwise the packed light passed in is used unchanged.
        int light = entity.rendersFullBright() || DebugHooks.get().fullBright() ? LightTexture.FULL_BRIGHT : packedLight;
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, light);
        // Popped exactly when pushUnrotated pushed.
        if (this.heldSpin) {
            // The pop comes after super.render has drawn, so the held transform covers the whole
            // model and its bones.
            poseStack.popPose();
            // Clearing the flag means the next creature drawn by this same renderer starts with no
            // held spin.
            this.heldSpin = false;
        }
    }

    /**
     * Replaces the body-yaw rotation: the body control never turns the body, so the heading, pitch and
     * roll come from the swim motion. Recomputed here rather than read from SpineSolver's last frame,
     * which the animation pass only produces after this runs. The death roll already reaches the roll,
     * and the entity's own scale has been applied before this.
     */
    @Override
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw,
                                  float partialTick, float nativeScale) {
        SwimProfile profile = animatable.getSwimProfile();
        if (this.heldSpin) {
            // When held, the pushed transform already places and turns the body. Only the model
            // scale and the width scale remain, the same as the unheld path without its rotations.
            poseStack.scale(profile.modelScale, profile.modelScale, profile.modelScale);
            // Dividing by modelScale undoes the uniform scale on x alone, so x ends at
            // modelWidthScale. For example, modelScale 1.5 and modelWidthScale 1.2 leave y and z
            // at 1.5 and x at 1.5 × 0.8 = 1.2.
            poseStack.scale(profile.modelWidthScale / profile.modelScale, 1.0F, 1.0F);
            return;
        }
        SwimMotionState motion = animatable.getSwimMotion();
        float yaw;
        float pitch;
        float roll;
        // The motion state can be null or not yet reset on the first frames. In that case the
        // entity's own rotation is used instead.
        if (motion != null && motion.isInitialised()) {
            yaw = motion.getYaw(partialTick);
            pitch = motion.getPitch(partialTick);
            roll = motion.getRoll(partialTick);
        } else {
            // Before the first client tick: what the motion state's first reset will produce.
            yaw = Mth.rotLerp(partialTick, animatable.yRotO, animatable.getYRot());
            // The result is held inside the profile's visual pitch limit. With a limit of 30, a
            // lerped pitch of -45 becomes -30.
            pitch = Mth.clamp(Mth.lerp(partialTick, animatable.xRotO, animatable.getXRot()),
                    -profile.maxVisualPitch, profile.maxVisualPitch);
            roll = 0.0F;
        }
        // The pivots are in model pixels, sixteen to a block, so a pivot of 8 becomes 0.5.
        float pivotY = profile.rootPivotY / 16.0F;
        float pivotZ = profile.rootPivotZ / 16.0F;
        // A yaw of 0 gives a 180-degree turn about Y, and a yaw of 90 gives a 90-degree turn.
        poseStack.mulPose(new Quaternionf().rotationY((180.0F - yaw) * Mth.DEG_TO_RAD));
        // The scale comes before the pivot translation, so the pivot offsets below are measured in
        // scaled model units.
        poseStack.scale(profile.modelScale, profile.modelScale, profile.modelScale);
        // Pitch and roll turn about the root pivot, roll applied to the body first.
        poseStack.translate(0.0F, pivotY, pivotZ);
        // X and then Z are combined into one quaternion, so the Z roll acts on the vertices first
        // and the X pitch second. Both angles are negated before use.
        poseStack.mulPose(new Quaternionf().rotationX(-pitch * Mth.DEG_TO_RAD).rotateZ(-roll * Mth.DEG_TO_RAD));
        // Translating back restores the origin, so the net effect is a turn about the pivot and
        // not about the entity's feet.
        poseStack.translate(0.0F, -pivotY, -pivotZ);
        // Inside the pitch and roll, so it widens the body along its own lateral axis.
        poseStack.scale(profile.modelWidthScale / profile.modelScale, 1.0F, 1.0F);
    }
}

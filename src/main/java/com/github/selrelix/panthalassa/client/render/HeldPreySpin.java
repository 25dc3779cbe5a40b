package com.github.selrelix.panthalassa.client.render;

import com.github.selrelix.panthalassa.client.motion.SpineSolver;
import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMath;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMotionState;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Orients prey held in a creature's jaws: the prey is turned into the predator's body frame,
 * laid across the jaws about whichever axis it is longest, and moved onto the jaw position of
 * the last solved spine frame.
 */
public final class HeldPreySpin {

    /** Vanilla's death-animation flip, in degrees. */
    private static final float VANILLA_DEATH_FLIP = 90.0F;

    // Beyond this distance from the jaws the cached frame is treated as stale and no shift is applied.
    private static final double MAX_SHIFT = 8.0D;

    /** Height/width ratio at or above which prey is treated as upright rather than long. */
    private static final float UPRIGHT_RATIO = 1.5F;

    /** Orientation across the jaws for upright prey: a quarter turn about X, then about Z. */
    private static final Quaternionf UPRIGHT_ACROSS_JAWS =
            new Quaternionf().rotationX((float) Math.PI / 2.0F).rotateZ(-(float) Math.PI / 2.0F);

    /**
     * Orientation for prey longer than it is tall: a quarter turn about Y.
     */
    private static final Quaternionf LONG_ACROSS_JAWS = new Quaternionf().rotationY(-(float) Math.PI / 2.0F);

    private HeldPreySpin() {}

    /** True while {@code prey} rides a creature that is grabbing or hauling it. */
    public static boolean isHeldInJaws(Entity prey) {
        return prey.getVehicle() instanceof PanthalassaCreature creature && holdsAcross(creature);
    }

    private static boolean holdsAcross(PanthalassaCreature creature) {
        return creature.isWaterEdgeHauling() || creature.isGrabbing();
    }

    /**
     * Pushes this frame's held-prey transform onto the pose stack: the shift to the jaws and the
     * body-frame rotation about the prey's centre. {@code false} - and no matrix change - unless
     * the prey is held by a creature whose swim motion has been initialised.
     */
    public static boolean push(Entity prey, PoseStack poseStack, float partialTick) {
        // Same interpolation as the yaw the prey is drawn with, so the undo below cancels it.
        float renderedYaw = prey instanceof LivingEntity living
                ? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot)
                : prey.getYRot();
        float renderedFlip = prey instanceof LivingEntity living ? deathFlip(living, partialTick) : 0.0F;
        return push(prey, poseStack, partialTick, renderedYaw, renderedFlip);
    }

    /**
     * As {@link #push}, but for a renderer that applies no body rotation or death flip of its
     * own to the prey.
     */
    public static boolean pushUnrotated(Entity prey, PoseStack poseStack, float partialTick) {
        // Yaw 180 turns the yaw undo into no rotation, and flip 0 skips the death-flip undo.
        return push(prey, poseStack, partialTick, 180.0F, 0.0F);
    }

    private static boolean push(Entity prey, PoseStack poseStack, float partialTick,
                                float renderedYaw, float renderedFlip) {
        // Checked again, as push may be called without isHeldInJaws.
        if (!(prey.getVehicle() instanceof PanthalassaCreature creature) || !holdsAcross(creature)) {
            return false;
        }
        SwimMotionState motion = creature.getSwimMotion();
        if (motion == null || !motion.isInitialised()) {
            return false;
        }

        SpineSolver.Frame frame = SpineSolver.lastFrame(creature);
        // Copied because mul and rotate change the quaternion in place and would otherwise alter
        // the cached frame.
        Quaternionf body = frame != null
                ? new Quaternionf(frame.root)
                : SwimMath.rootRotation(motion.getYaw(partialTick), motion.getPitch(partialTick), motion.getRoll(partialTick));
        // Undo the rotations the entity renderer has already applied to the prey.
        Quaternionf spin = body
                .mul(prey.getBbHeight() >= prey.getBbWidth() * UPRIGHT_RATIO ? UPRIGHT_ACROSS_JAWS : LONG_ACROSS_JAWS)
                .rotateZ(-renderedFlip * Mth.DEG_TO_RAD)
                .rotateY(-(180.0F - renderedYaw) * Mth.DEG_TO_RAD);

        float middle = prey.getBbHeight() * 0.5F;
        Vec3 shift = Vec3.ZERO;
        if (frame != null && frame.jaw != null) {
            // For example, jaw y 65.0, prey y 64.0 and height 0.6 give middle 0.3 and shift y 0.7.
            shift = frame.jaw.subtract(prey.getPosition(partialTick).add(0.0D, middle, 0.0D));
            // Squared compare, so 64 stands for 8 blocks.
            if (shift.lengthSqr() > MAX_SHIFT * MAX_SHIFT) {
                shift = Vec3.ZERO;
            }
        }

        // Pushed only when returning true, so callers pop exactly then.
        poseStack.pushPose();
        // Up to the centre, rotate, then back down, so the spin turns about the prey's centre
        // rather than its feet.
        poseStack.translate(shift.x, shift.y + middle, shift.z);
        poseStack.mulPose(spin);
        poseStack.translate(0.0F, -middle, 0.0F);
        return true;
    }

    /** The death flip the vanilla renderer has reached this frame, 0° up to 90°. */
    private static float deathFlip(LivingEntity prey, float partialTick) {
        if (prey.deathTime <= 0) {
            return 0.0F;
        }
        // At deathTime 11 and partial tick 0.5 this is sqrt(10.5 / 20 * 1.6) = 0.92, about 82°; it
        // is capped at 90° from deathTime + partialTick = 13.5.
        float progress = Mth.sqrt((prey.deathTime + partialTick - 1.0F) / 20.0F * 1.6F);
        return Math.min(progress, 1.0F) * VANILLA_DEATH_FLIP;
    }
}

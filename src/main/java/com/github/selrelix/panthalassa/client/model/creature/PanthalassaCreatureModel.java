package com.github.selrelix.panthalassa.client.model.creature;

import com.github.selrelix.panthalassa.client.motion.FlipperDriver;
import com.github.selrelix.panthalassa.client.motion.SpineSolver;
import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMotionState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * One model class serves every creature. Resources come from the animatable, and procedural swim
 * motion is layered over the keyframed pose each frame.
 */
public class PanthalassaCreatureModel<T extends PanthalassaCreature> extends GeoModel<T> {

    /*
     * Bones keyed by the land animation, split into those only the land animation uses and
     * those an action animation uses as well. Built lazily, once the land animation can be
     * looked up.
     */
    @Nullable
    private List<String> landPoseBones;
    @Nullable
    private List<String> sharedPoseBones;

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return animatable.getGeoLocation();
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return animatable.getTextureLocation();
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return animatable.getAnimationLocation();
    }

    @Override
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // Procedural steps run only when animation state is supplied.
        if (animationState != null) {
            // Fade out the land pose first so the spine solver works from the blended pose
            clearLandPose(animatable, instanceId, animationState.getPartialTick());
            // The spine and flipper steps run after the land pose is eased. FlipperDriver scales
            // the Z rotation already on each flipper bone, so it must see the final eased pose.
            SpineSolver.solveAndApply(this, animatable, animationState.getPartialTick());
            FlipperDriver.apply(this, animatable, animationState.getPartialTick());
        }
    }

    /**
     * For creatures without a swim animation, eases the bones driven by the land animation back
     * toward their rest pose as the creature leaves land: fully at rest in water, untouched once
     * fully on land. Bones that action animations share are left alone while an action plays.
     */
    private void clearLandPose(T animatable, long instanceId, float partialTick) {
        // A creature with its own swim animation already has a water pose, so the land pose is
        // left as animated.
        if (animatable.hasSwimAnimation()) {
            return;
        }
        SwimMotionState motion = animatable.getSwimMotion();
        if (motion == null || !motion.isInitialised()) {
            return;
        }

        float land = motion.getLandBlend(partialTick);
        // At a land blend of 1, easing would return the animated pose unchanged, so the work is
        // skipped.
        if (land >= 1.0f) {
            return;
        }
        // Caching fails until the land animation can be found. It is retried on every frame until
        // then.
        if (!cachePoseBones(animatable)) {
            return;
        }

        ease(landPoseBones, land);

        // Shared bones are only eased while no action plays, so an action's pose on those bones is
        // not flattened toward rest.
        if (!actionPlaying(animatable, instanceId)) {
            ease(sharedPoseBones, land);
        }
    }

    /**
     * Blends each bone's rotation and position between its rest pose (at {@code land} 0) and its
     * current animated pose (at {@code land} 1).
     */
    private void ease(List<String> names, float land) {
        // Names with no matching bone in this model are skipped.
        for (String name : names) {
            GeoBone bone = this.getBone(name).orElse(null);
            if (bone == null) {
                continue;
            }

            BoneSnapshot rest = bone.getInitialSnapshot();

            // With a land blend of 0.25, rest 0 and animated 0.8, the result is 0.2. At 0 the bone
            // sits at rest.
            bone.setRotX(Mth.lerp(land, rest.getRotX(), bone.getRotX()));
            bone.setRotY(Mth.lerp(land, rest.getRotY(), bone.getRotY()));
            bone.setRotZ(Mth.lerp(land, rest.getRotZ(), bone.getRotZ()));

            bone.setPosX(Mth.lerp(land, rest.getOffsetX(), bone.getPosX()));
            bone.setPosY(Mth.lerp(land, rest.getOffsetY(), bone.getPosY()));
            bone.setPosZ(Mth.lerp(land, rest.getOffsetZ(), bone.getPosZ()));
        }
    }

    /**
     * True while any controller other than the locomotion controller is not stopped.
     */
    private boolean actionPlaying(T animatable, long instanceId) {
        // Only the controllers of this one animatable instance are checked.
        for (AnimationController<T> controller : animatable.getAnimatableInstanceCache().getManagerForId(instanceId)
                .getAnimationControllers().values()) {
            // Locomotion is not an action, so it never keeps shared bones from being eased.
            if (!controller.getName().equals(PanthalassaCreature.LOCOMOTION_CONTROLLER)
                    && controller.getAnimationState() != AnimationController.State.STOPPED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the land animation's bones into those used only by it and those also used by an
     * action animation. Returns false while the land animation cannot be looked up yet.
     */
    private boolean cachePoseBones(T animatable) {
        // Once built, the lists are kept for the life of this model. Later changes to the land or
        // action animation names are not picked up.
        if (this.landPoseBones != null) {
            return true;
        }
        if (getAnimation(animatable, animatable.landAnimationName()) == null) {
            return false;
        }

        Set<String> own = new HashSet<>(bonesOf(animatable, animatable.landAnimationName()));
        Set<String> shared = new HashSet<>();
        for (String action : animatable.actionAnimationNames()) {
            for (String bone : bonesOf(animatable, action)) {
                // remove is true only for bones already in the land set. So shared holds the
                // overlap, and bones used only by actions are ignored. A bone named by several
                // actions is moved only once.
                if (own.remove(bone)) {
                    shared.add(bone);
                }
            }
        }

        // The order follows the HashSet, so easing order is unspecified. Each bone is eased on its
        // own, so order has no effect.
        this.sharedPoseBones = List.copyOf(shared);
        this.landPoseBones = List.copyOf(own);
        return true;
    }

    /**
     * Returns an empty list when the animation cannot be found.
     */
    private List<String> bonesOf(T animatable, String animationName) {
        Animation animation = getAnimation(animatable, animationName);
        List<String> names = new ArrayList<>();
        if (animation != null) {
            for (BoneAnimation boneAnimation : animation.boneAnimations()) {
                names.add(boneAnimation.boneName());
            }
        }
        return names;
    }
}

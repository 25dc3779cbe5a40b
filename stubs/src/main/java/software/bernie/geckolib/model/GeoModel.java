// Stand-in for GeckoLib 4's software.bernie.geckolib.model.GeoModel (not GeckoLib): names an animatable's model,
// texture and animation resources, gives its bones by name, and runs the per-frame animation pass.
package software.bernie.geckolib.model;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.GeoResources;

public abstract class GeoModel<T extends GeoAnimatable> {
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);
    public abstract ResourceLocation getTextureResource(T animatable);
    public abstract ResourceLocation getAnimationResource(T animatable);

    /** Loads (once) and makes current the model at this location. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        currentModel = GeoResources.model(location);
        return currentModel;
    }

    public Optional<GeoBone> getBone(String name) {
        return currentModel == null ? Optional.empty() : Optional.ofNullable(currentModel.bones().get(name));
    }

    /** Null when the animatable's animation file has no animation of that name. */
    public Animation getAnimation(T animatable, String name) {
        return GeoResources.animations(getAnimationResource(animatable)).get(name);
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    /** Every controller of the instance in turn at this tick, then setCustomAnimations. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, double tick) {
        // GeckoLib routes this through the model's AnimationProcessor, which also resets bones
        // that no animation touches. Here the controllers run directly, and the renderer does the
        // reset.
        for (AnimationController controller : animatable.getAnimatableInstanceCache().getManagerForId(instanceId).getAnimationControllers().values()) {
            controller.process(this, animationState, tick);
        }
        setCustomAnimations(animatable, instanceId, animationState);
    }
}

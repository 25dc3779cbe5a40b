// Stand-in for GeckoLib 4's software.bernie.geckolib.animation.AnimatableManager (not GeckoLib): the controllers of
// one animatable instance, in registration order.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    // Raw value type, as the mod iterates the values as AnimationController<its own T>.
    @SuppressWarnings("rawtypes")
    private final Map<String, AnimationController> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    @SuppressWarnings("rawtypes")
    public Map<String, AnimationController> getAnimationControllers() { return controllers; }

    public void tryTriggerAnimation(String controllerName, String animName) {
        for (AnimationController<?> controller : controllers.values()) {
            if ((controllerName == null || controller.getName().equals(controllerName)) && controller.tryTriggerAnimation(animName)) {
                return;
            }
        }
    }

    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        ControllerRegistrar(AnimatableManager<?> manager) { this.manager = manager; }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> controller : controllers) manager.controllers.put(controller.getName(), controller);
            return this;
        }
    }
}

// Stand-in for GeckoLib 4's software.bernie.geckolib.animatable.GeoEntity (not GeckoLib): an animated entity.
// A trigger on the server is queued in the cache, as GeckoLib sends it to clients; the client mirror delivers it.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    default void triggerAnim(String controllerName, String animName) {
        Entity self = (Entity) this;
        if (self.level().isClientSide()) {
            getAnimatableInstanceCache().getManagerForId(self.getId()).tryTriggerAnimation(controllerName, animName);
        } else {
            getAnimatableInstanceCache().sendTrigger(controllerName, animName);
        }
    }
}

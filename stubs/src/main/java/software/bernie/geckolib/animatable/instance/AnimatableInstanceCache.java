// Stand-in for GeckoLib 4's software.bernie.geckolib.animatable.instance.AnimatableInstanceCache (not GeckoLib):
// one AnimatableManager per instance id, made on first use; plus the server-side triggers waiting to be sent.
package software.bernie.geckolib.animatable.instance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;

public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();
    private final List<String[]> sentTriggers = new ArrayList<>();

    public AnimatableInstanceCache(GeoAnimatable animatable) { this.animatable = animatable; }

    public AnimatableManager<?> getManagerForId(long uniqueId) {
        return managers.computeIfAbsent(uniqueId, id -> new AnimatableManager<>(animatable));
    }

    /** Stand-in for GeckoLib's trigger packet: queued on the server until the client mirror takes it. */
    public void sendTrigger(String controllerName, String animName) { sentTriggers.add(new String[]{controllerName, animName}); }

    public List<String[]> takeSentTriggers() {
        List<String[]> taken = List.copyOf(sentTriggers);
        sentTriggers.clear();
        return taken;
    }
}

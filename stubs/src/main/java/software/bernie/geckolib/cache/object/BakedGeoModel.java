// Stand-in for GeckoLib 4's software.bernie.geckolib.cache.object.BakedGeoModel (not GeckoLib): a loaded geo model,
// its top-level bones and every bone by name (no cubes: the stand-in draws bones only).
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Map;

public record BakedGeoModel(List<GeoBone> topLevelBones, Map<String, GeoBone> bones) {
}

// Stand-in for GeckoLib 4's resource loading and cache (not GeckoLib): reads assets/<ns>/<path> from the class path
// with gson, once per location. Geo files: minecraft:geometry[0].bones with name, parent, pivot and rotation
// (degrees, stored as radians). Animation files: animations -> name -> loop, animation_length (seconds) and
// bones -> rotation (degrees) / position, each a constant [x,y,z] or a map of time in seconds to [x,y,z] or {"post": [x,y,z]}.
package software.bernie.geckolib.loading;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public final class GeoResources {
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Map<String, Animation>> ANIMATIONS = new ConcurrentHashMap<>();

    private GeoResources() {}

    /**
     * Files are read lazily from the class path on first request and never reloaded, whereas
     * GeckoLib bakes every geo and animation file during a resource reload.
     */
    public static BakedGeoModel model(ResourceLocation location) { return MODELS.computeIfAbsent(location, GeoResources::loadModel); }

    public static Map<String, Animation> animations(ResourceLocation location) {
        return ANIMATIONS.computeIfAbsent(location, GeoResources::loadAnimations);
    }

    private static JsonObject read(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = GeoResources.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing resource " + location);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable resource " + location, e);
        }
    }

    private static BakedGeoModel loadModel(ResourceLocation location) {
        JsonArray bonesJson = read(location).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones");
        Map<String, GeoBone> bones = new LinkedHashMap<>();
        List<GeoBone> top = new ArrayList<>();
        // Parents may be listed after their children, so bones are made in passes until all are placed.
        List<JsonObject> pending = new ArrayList<>();
        bonesJson.forEach(e -> pending.add(e.getAsJsonObject()));
        while (!pending.isEmpty()) {
            int before = pending.size();
            pending.removeIf(b -> {
                String parentName = b.has("parent") ? b.get("parent").getAsString() : null;
                if (parentName != null && !bones.containsKey(parentName)) return false;
                float[] pivot = vec(b.get("pivot"));
                float[] rot = vec(b.get("rotation"));
                GeoBone bone = new GeoBone(parentName == null ? null : bones.get(parentName), b.get("name").getAsString(),
                        pivot[0], pivot[1], pivot[2], (float) Math.toRadians(rot[0]), (float) Math.toRadians(rot[1]), (float) Math.toRadians(rot[2]));
                bones.put(bone.getName(), bone);
                if (parentName == null) top.add(bone);
                return true;
            });
            if (pending.size() == before) throw new IllegalStateException("Bones with missing parents in " + location);
        }
        return new BakedGeoModel(List.copyOf(top), Map.copyOf(bones));
    }

    private static Map<String, Animation> loadAnimations(ResourceLocation location) {
        Map<String, Animation> animations = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : read(location).getAsJsonObject("animations").entrySet()) {
            JsonObject a = entry.getValue().getAsJsonObject();
            List<BoneAnimation> boneAnimations = new ArrayList<>();
            double last = 0;
            if (a.has("bones")) {
                for (Map.Entry<String, JsonElement> bone : a.getAsJsonObject("bones").entrySet()) {
                    JsonObject channels = bone.getValue().getAsJsonObject();
                    BoneAnimation.Keyframes rotation = keyframes(channels.get("rotation"));
                    // Only rotation and position are read; GeckoLib also reads a scale channel,
                    // which this stub drops.
                    BoneAnimation.Keyframes position = keyframes(channels.get("position"));
                    for (BoneAnimation.Keyframes k : List.of(rotation, position)) {
                        if (!k.isEmpty()) last = Math.max(last, k.times()[k.times().length - 1]);
                    }
                    boneAnimations.add(new BoneAnimation(bone.getKey(), rotation, position));
                }
            }
            double length = a.has("animation_length") ? a.get("animation_length").getAsDouble() * 20.0 : last;
            // A string loop value such as hold_on_last_frame falls to PLAY_ONCE here, though
            // GeckoLib reads it as its own loop type.
            boolean loop = a.has("loop") && a.get("loop").getAsJsonPrimitive().isBoolean() && a.get("loop").getAsBoolean();
            animations.put(entry.getKey(), new Animation(entry.getKey(), length,
                    loop ? Animation.LoopType.LOOP : Animation.LoopType.PLAY_ONCE, boneAnimations.toArray(new BoneAnimation[0])));
        }
        return animations;
    }

    private static BoneAnimation.Keyframes keyframes(JsonElement json) {
        if (json == null) return new BoneAnimation.Keyframes(new double[0], new float[0][]);
        if (json.isJsonArray()) return new BoneAnimation.Keyframes(new double[]{0}, new float[][]{vec(json)});
        TreeMap<Double, float[]> frames = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            // Easing fields in a keyframe object are not read, unlike GeckoLib, so every keyframe
            // here is linear.
            JsonElement value = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject().get("post") : e.getValue();
            frames.put(Double.parseDouble(e.getKey()) * 20.0, vec(value));
        }
        return new BoneAnimation.Keyframes(frames.keySet().stream().mapToDouble(Double::doubleValue).toArray(),
                frames.values().toArray(new float[0][]));
    }

    /**
     * GeckoLib also accepts Molang expression strings as components, but getAsFloat here throws on
     * any string that is not a plain number.
     */
    private static float[] vec(JsonElement json) {
        if (json == null) return new float[3];
        JsonArray a = json.getAsJsonArray();
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }
}

package com.github.selrelix.panthalassa.client.motion;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMotionState;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimProfile;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * Procedurally drives a creature's flippers and fins while it is in water.
 * <ul>
 *   <li><b>Flippers</b> scale the flap the animation already wrote on the Z axis, boosted while
 *       turning and tucked while cruising, and optionally add a sweep on another axis.</li>
 *   <li><b>Fins</b> flap on a sine wave driven by the swim wave phase.</li>
 * </ul>
 * The direction of each bone's stroke is worked out once from the model's rest pose.
 */
public final class FlipperDriver {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Central-difference step for probing the pose, in radians */
    private static final float EPSILON = 0.01f;
    /** Bones with a shorter lever than this carry no stroke */
    private static final float MIN_LEVER = 0.05f;
    /** Responses smaller than this count as no response */
    private static final float MIN_RESPONSE = EPSILON;
    /** Power directions shorter than this after projection are too close to the lever to use */
    private static final float MIN_PERPENDICULAR = 0.3f;
    /** Yaw rate at which the turn boost reaches full strength */
    private static final float TURN_RATE_FOR_FULL_BOOST = 4.0f;

    /** Default power direction of a stroke */
    private static final Vector3f DOWN = new Vector3f(0.0f, -1.0f, 0.0f);

    private FlipperDriver() {}

    /**
     * One bone's stroke.
     * <ul>
     *   <li>{@code powerSign} is the sign of a Z rotation that moves the tip along the power direction.</li>
     *   <li>{@code sweepSign}, when nonzero, is the sign of the sweep applied per flap, on X or Y.</li>
     * </ul>
     */
    private record Stroke(float powerSign, boolean sweepAroundX, float sweepSign) {
        /**
         * Marks a bone with no usable stroke direction. rigFor later gives it its parent's power
         * sign, or 1.
         */
        static final Stroke NONE = new Stroke(0.0f, false, 0.0f);
    }

    /**
     * Resolved bones and strokes for one model, rebuilt whenever the profile instance changes.
     */
    private record Rig(SwimProfile profile, GeoBone[] bones, Stroke[] strokes) {}

    /** Cached rigs per model, held weakly. */
    private static final Map<GeoModel<?>, Rig> FLIPPER_RIGS = new WeakHashMap<>();
    /**
     * Entries disappear once a model is no longer reachable. Flippers and fins are cached apart
     * because one model can have both.
     */
    private static final Map<GeoModel<?>, Rig> FIN_RIGS = new WeakHashMap<>();

    public static void apply(GeoModel<?> model, PanthalassaCreature creature, float partialTick) {
        SwimProfile profile = creature.getSwimProfile();
        if (profile == null) {
            return;
        }

        SwimMotionState motion = creature.getSwimMotion();
        if (motion == null || !motion.isInitialised()) {
            return;
        }

        // Water is 0 when fully on land and 1 when fully in water. On land nothing here runs.
        float water = 1.0f - motion.getLandBlend(partialTick);
        if (water <= 0.0f) {
            return;
        }

        // How hard the creature is turning and how close it is to its reference speed, both 0..1
        float turnFactor = Mth.clamp(Math.abs(motion.getYawRate()) / TURN_RATE_FOR_FULL_BOOST, 0.0f, 1.0f);
        // Yaw rate 2 gives a turnFactor of 0.5. Body speed 0.3 against a reference of 0.6 gives a
        // cruiseFactor of 0.5.
        float cruiseFactor = Mth.clamp(motion.getBodySpeed() / profile.flipperReferenceSpeed, 0.0f, 1.0f);

        if (!profile.fins().isEmpty()) {
            applyFins(model, profile, motion, partialTick, water, turnFactor, cruiseFactor);
        }
        if (!profile.flippers().isEmpty()) {
            applyFlippers(model, profile, water, turnFactor, cruiseFactor);
        }
    }

    /**
     * Scales each flipper's animated Z flap away from rest and adds the matching sweep.
     */
    private static void applyFlippers(GeoModel<?> model, SwimProfile profile, float water,
                                      float turnFactor, float cruiseFactor) {
        List<SwimProfile.FlipperBone> flippers = profile.flippers();
        Rig rig = rigFor(FLIPPER_RIGS, model, profile,
            flippers.stream().map(SwimProfile.FlipperBone::name).toList(),
            flippers.stream().map(SwimProfile.FlipperBone::sweeps).toList());
        if (rig == null) {
            return;
        }

        // Flippers tuck in while cruising straight; out of water the scale fades back to 1
        float flapScale = Mth.lerp(water, 1.0f, profile.flipperFlapScale
            * (1.0f + profile.flipperTurnBoost * turnFactor)
            * (1.0f - profile.flipperTuck * (1.0f - turnFactor) * cruiseFactor));

        // Example flapScale: flap scale 1.2, tuck 0.4, no turning and full cruise give 1.2 × 1 ×
        // 0.6 = 0.72. At water 0.5 this becomes 0.86. The sweep fades with water in the same way.
        float sweepAmount = profile.flipperSweep * water;

        for (int i = 0; i < rig.bones.length; i++) {
            GeoBone bone = rig.bones[i];
            float restFlip = bone.getInitialSnapshot().getRotZ();
            // Only the offset from rest is scaled. Rest 0.1, animated 0.5 and scale 0.72 give
            // 0.388. This reads the Z rotation already on the bone, so running it twice in a frame
            // would compound.
            float amplified = restFlip + (bone.getRotZ() - restFlip) * flapScale;
            bone.setRotZ(amplified);

            Stroke s = rig.strokes[i];
            if (s.sweepSign != 0.0f) {
                // The bend follows the scaled flap, so it is zero at rest and flips with the
                // stroke.
                float bend = sweepAmount * s.sweepSign * (amplified - restFlip);
                if (s.sweepAroundX) {
                    bone.setRotX(bone.getRotX() + bend);
                } else {
                    bone.setRotY(bone.getRotY() + bend);
                }
            }
        }
    }

    /**
     * Flaps each fin on a sine wave at the swim wave phase, blended in by how submerged the creature is.
     */
    private static void applyFins(GeoModel<?> model, SwimProfile profile,
                                  SwimMotionState motion, float partialTick,
                                  float water, float turnFactor, float cruiseFactor) {
        List<SwimProfile.Fin> fins = profile.fins();
        Rig rig = rigFor(FIN_RIGS, model, profile,
            fins.stream().map(SwimProfile.Fin::name).toList(),
            fins.stream().map(SwimProfile.Fin::sweeps).toList());
        if (rig == null) {
            return;
        }

        // An idle share of the flap is kept at rest, the rest grows with speed; turning boosts it
        float strength = profile.finIdleShare + (1.0f - profile.finIdleShare) * cruiseFactor;
        strength *= 1.0f + profile.flipperTurnBoost * turnFactor;

        // The phase is in cycles. A fin phase of 0.25 puts that fin a quarter stroke ahead.
        double wavePhase = motion.getWavePhase(partialTick);

        for (int i = 0; i < rig.bones.length; i++) {
            GeoBone bone = rig.bones[i];
            // Rig arrays follow the order of the profile's fin list. A rig is reused only for the
            // same profile instance, so the indices line up.
            SwimProfile.Fin fin = fins.get(i);
            Stroke s = rig.strokes[i];

            float angle = (float) Math.sin(2.0 * Math.PI * (wavePhase + fin.phase()));
            // The amplitude is in degrees and is turned into radians here.
            float flap = s.powerSign * fin.amplitude() * Mth.DEG_TO_RAD * strength * angle;

            // Unlike flippers, fins replace the animated Z rotation with rest plus flap. Water
            // blends between the two, so on land the animation stays.
            bone.setRotZ(Mth.lerp(water, bone.getRotZ(), bone.getInitialSnapshot().getRotZ() + flap));
            if (s.sweepSign != 0.0f) {
                float bend = profile.flipperSweep * s.sweepSign * flap;
                if (s.sweepAroundX) {
                    bone.setRotX(Mth.lerp(water, bone.getRotX(), bone.getInitialSnapshot().getRotX() + bend));
                } else {
                    bone.setRotY(Mth.lerp(water, bone.getRotY(), bone.getInitialSnapshot().getRotY() + bend));
                }
            }
        }
    }

    /** Resolves the rig for a model, rebuilding it whenever the profile changes; null if a bone is missing. */
    private static Rig rigFor(Map<GeoModel<?>, Rig> cache, GeoModel<?> model, SwimProfile profile,
                              List<String> names, List<Boolean> sweeps) {
        Rig rig = cache.get(model);
        // The profile is compared by identity. A new but equal profile still rebuilds the rig.
        if (rig != null && rig.profile == profile) {
            return rig;
        }

        GeoBone[] bones = new GeoBone[names.size()];
        Stroke[] strokes = new Stroke[names.size()];
        for (int i = 0; i < names.size(); i++) {
            Optional<GeoBone> bone = model.getBone(names.get(i));
            // Nothing is cached on failure, so the lookup and this warning repeat on every call.
            if (bone.isEmpty()) {
                LOGGER.warn("[Panthalassa] Swim profile '{}': flipper or fin bone '{}' not found in the model.",
                    profile.id, names.get(i));
                return null;
            }
            bones[i] = bone.get();
        }

        // Strokes are probed only after every bone has resolved, since a missing bone abandons the
        // whole rig.
        for (int i = 0; i < bones.length; i++) {
            strokes[i] = strokeFor(bones[i], sweeps.get(i));
        }
        // A bone without a stroke direction of its own takes its parent's power sign, or 1
        for (int i = 0; i < bones.length; i++) {
            // A parent fixed up earlier in this loop passes on its inherited sign. Fixed-up
            // strokes never sweep.
            if (strokes[i].powerSign == 0.0f) {
                int parent = indexOf(bones, bones[i].getParent());
                float sign = parent >= 0 && strokes[parent].powerSign != 0.0f
                    ? strokes[parent].powerSign
                    : 1.0f;
                strokes[i] = new Stroke(sign, false, 0.0f);
            }
        }

        rig = new Rig(profile, bones, strokes);
        cache.put(model, rig);
        return rig;
    }

    private static int indexOf(GeoBone[] bones, GeoBone bone) {
        for (int i = 0; i < bones.length; i++) {
            // Compared by identity. A null parent, or one outside this rig, gives -1.
            if (bones[i] == bone) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Probes a bone's rest pose to find which sign of Z rotation moves its lever tip (toward its
     * first child's pivot) along the power direction, and, if it sweeps, which of the X and Y axes
     * moves the tip more along Z and with which sign.
     */
    private static Stroke strokeFor(GeoBone bone, boolean sweeps) {
        // A bone with no children has no lever tip to probe.
        if (bone.getChildBones().isEmpty()) {
            return Stroke.NONE;
        }
        // Only the first child sets the lever, whatever the other children do.
        GeoBone child = bone.getChildBones().get(0);
        Vector3f local = new Vector3f(child.getPivotX(), child.getPivotY(), child.getPivotZ());
        Vector3f pivot = new Vector3f(bone.getPivotX(), bone.getPivotY(), bone.getPivotZ());
        // A lever shorter than MIN_LEVER is too short to give a reliable direction.
        if (new Vector3f(local).sub(pivot).length() < MIN_LEVER) {
            return Stroke.NONE;
        }

        // Both ends are taken in rest-pose model space, with no probe offset.
        Vector3f base = modelPoint(bone, pivot, 0.0f, 0.0f, 0.0f);
        Vector3f tip = modelPoint(bone, local, 0.0f, 0.0f, 0.0f);
        Vector3f along = new Vector3f(tip).sub(base).normalize();

        // Power direction: down, projected across the lever
        Vector3f power = perpendicular(DOWN, along);
        if (power.length() < MIN_PERPENDICULAR) {
            // Lever points nearly straight up or down: fall back to the sideways axis on its side
            power = perpendicular(new Vector3f(Math.signum(base.x), 0.0f, 0.0f), along);
            if (power.length() < MIN_PERPENDICULAR) {
                return Stroke.NONE;
            }
        }
        power.normalize();

        // Tip movement along the power direction per Z rotation
        float powerPerZ = modelPoint(bone, local, EPSILON, 0.0f, 0.0f).sub(modelPoint(bone, local, -EPSILON, 0.0f, 0.0f)).dot(power);
        // The probe spans ±EPSILON, a total of 0.02 radians. A tip movement below MIN_RESPONSE
        // counts as no response.
        if (Math.abs(powerPerZ) < MIN_RESPONSE) {
            return Stroke.NONE;
        }
        float powerSign = Math.signum(powerPerZ);
        if (!sweeps) {
            return new Stroke(powerSign, false, 0.0f);
        }

        // Tip movement along Z per Y rotation and per X rotation; the larger one carries the sweep
        float backPerY = modelPoint(bone, local, 0.0f, EPSILON, 0.0f).z - modelPoint(bone, local, 0.0f, -EPSILON, 0.0f).z;
        // modelPoint takes offsets in Z, Y, X order. The second probe above turns about Y, and
        // this one turns about X.
        float backPerX = modelPoint(bone, local, 0.0f, 0.0f, EPSILON).z - modelPoint(bone, local, 0.0f, 0.0f, -EPSILON).z;

        // On a tie, the sweep goes around Y.
        boolean aroundX = Math.abs(backPerX) > Math.abs(backPerY);
        float back = aroundX ? backPerX : backPerY;
        if (Math.abs(back) < MIN_RESPONSE) {
            return new Stroke(powerSign, false, 0.0f);
        }

        // The product ties the sweep sign to the power sign. A flap toward the power direction
        // then bends the tip the same way along Z, whichever way Z turns.
        return new Stroke(powerSign, aroundX, Math.signum(powerPerZ * back));
    }

    /** {@code v} stripped of its component along {@code along} */
    private static Vector3f perpendicular(Vector3f v, Vector3f along) {
        Vector3f perpendicular = new Vector3f(v);
        // along must be unit length, which the normalize in strokeFor ensures.
        return perpendicular.sub(new Vector3f(along).mul(perpendicular.dot(along)));
    }

    /**
     * A point rotated about the bone's pivot by its rest rotation plus the given offsets, then
     * about each ancestor's pivot by that ancestor's rest rotation.
     */
    private static Vector3f modelPoint(GeoBone bone, Vector3f point,
                                       float dz, float dy, float dx) {
        // Works on a copy, because rotateAbout changes the vector passed to it.
        Vector3f q = rotateAbout(bone, new Vector3f(point),
            bone.getInitialSnapshot().getRotZ() + dz,
            bone.getInitialSnapshot().getRotY() + dy,
            bone.getInitialSnapshot().getRotX() + dx);

        GeoBone ancestor = bone.getParent();
        // Walks up to the root, applying each ancestor's rest rotation about its own pivot. Bone
        // offsets are not applied.
        while (ancestor != null) {
            q = rotateAbout(ancestor, q,
                ancestor.getInitialSnapshot().getRotZ(),
                ancestor.getInitialSnapshot().getRotY(),
                ancestor.getInitialSnapshot().getRotX());
            ancestor = ancestor.getParent();
        }
        return q;
    }

    private static Vector3f rotateAbout(GeoBone bone, Vector3f p, float rz, float ry, float rx) {
        Vector3f pivot = new Vector3f(bone.getPivotX(), bone.getPivotY(), bone.getPivotZ());
        // p is changed in place by sub.
        return new Quaternionf()
            .rotationZYX(rz, ry, rx)
            .transform(p.sub(pivot))
            .add(pivot);
    }
}

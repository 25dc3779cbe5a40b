package com.github.selrelix.panthalassa.client.motion;

import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMath;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMotionState;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimProfile;
import com.mojang.logging.LogUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * Solves a {@link SwimProfile}'s spine bone chain for one creature and writes the
 * resulting rotations into the model's bones.
 *
 * <p>Each spine joint is aimed along the creature's recorded trail (joints ahead of
 * the root follow the anticipated curve), limited per bone, smoothed over game time,
 * and combined with the locomotor wave, death roll curl, head shake and neck lift.
 * The products of each solve are kept per creature as a {@link Frame}.
 */
public final class SpineSolver {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Integration step, in blocks, when tracing points ahead of the root along the anticipated curve. */
    private static final double ARC_STEP = 0.1;
    /** Largest tick gap that is smoothed over; longer gaps snap to the target. */
    private static final double MAX_SMOOTHING_GAP = 10.0;
    /** How far the wave may push a joint past its authored limit. */
    private static final float WAVE_LIMIT_FACTOR = 1.25f;
    /** Neck sway phase advance per bone (see {@link SwimProfile#neckSwayYaw}). */
    private static final double NECK_SWAY_PHASE_STEP = 0.5;

    private SpineSolver() {}

    /** Resolved, validated bone chain for one {@link GeoModel}. */
    private static final class Chain {
        final SwimProfile profile;
        final GeoBone[] bones;            // head -> tail
        final SwimProfile.SpineBone[] specs; // parallel to bones
        final int[] parent;               // index of parent chain bone, or -1
        final int[] order;                // chain indices sorted by ascending depth
        final float[] jointZ;             // head->tail joint z positions (model units)
        final float[] restX, restY;       // initial rest rotations (radians)

        Chain(SwimProfile profile, GeoBone[] bones, SwimProfile.SpineBone[] specs,
                int[] parent, int[] order, float[] jointZ) {
            this.profile = profile;
            this.bones = bones;
            this.specs = specs;
            this.parent = parent;
            this.order = order;
            this.jointZ = jointZ;
            this.restX = new float[bones.length];
            this.restY = new float[bones.length];
            for (int i = 0; i < bones.length; i++) {
                this.restX[i] = bones[i].getInitialSnapshot().getRotX();
                this.restY[i] = bones[i].getInitialSnapshot().getRotY();
            }
        }

        /** True while the model still returns the same head bone this chain was built from. */
        boolean isCurrent(GeoModel<?> model) {
            // A reloaded model returns new GeoBone instances, so an identity mismatch here forces
            // the chain to be rebuilt.
            return model.getBone(specs[0].name).orElse(null) == bones[0];
        }
    }

    /** Per-entity joint smoothing state, indexed like the chain. */
    private static final class Smoothing {
        final float[] yaw, pitch;
        double lastTime = Double.NaN;

        Smoothing(int n) {
            this.yaw = new float[n];
            this.pitch = new float[n];
        }
    }

    /**
     * The products of the last solve.
     *
     * <p>All arrays are head-to-tail: index {@code i} is the bone listed {@code i}-th
     * in {@link SwimProfile#spine()}.
     */
    public static final class Frame {
        /** Spine bone names, parallel to the arrays below. */
        public final String[] names;
        /** Joint targets (chain length + 1), taken from the path. */
        public final Vec3[] targetJoints;
        /** World position of each bone's front joint as posed. */
        public final Vec3[] actualFront;
        /** World position of each bone's back joint as posed. */
        public final Vec3[] actualBack;
        /** Smoothed trail-following yaw per bone, degrees. */
        public final float[] followYaw;
        /** Smoothed trail-following pitch per bone, degrees. */
        public final float[] followPitch;
        /** Locomotor wave angle per bone, degrees. */
        public final float[] wave;
        /** Yaw actually applied, degrees. */
        public final float[] finalYaw;
        /** Pitch actually applied, degrees. */
        public final float[] finalPitch;
        /** True where a joint's follow angle exceeded its authored limit. */
        public final boolean[] limited;
        /** World position of the anchor the root bone rotates about. */
        public Vec3 rootPivot = Vec3.ZERO;
        /** World position of the grip point, or {@code null} when it could not be derived. */
        public Vec3 jaw;
        /** Root orientation from yaw, pitch and roll. */
        public Quaternionf root = new Quaternionf();
        public float yaw, pitch, roll;
        /** Sum of |final yaw| over the chain, degrees. */
        public float curl;

        Frame(int size) {
            names = new String[size];
            targetJoints = new Vec3[size + 1];
            actualFront = new Vec3[size];
            actualBack = new Vec3[size];
            followYaw = new float[size];
            followPitch = new float[size];
            wave = new float[size];
            finalYaw = new float[size];
            finalPitch = new float[size];
            limited = new boolean[size];
        }
    }

    /**
     * Weak keys let entries go once a model or creature is otherwise unreachable. WARNED is strong
     * and keeps every key for the life of the class.
     */
    private static final Map<GeoModel<?>, Chain> CHAINS = new WeakHashMap<>();
    private static final Map<PanthalassaCreature, Frame> FRAMES = new WeakHashMap<>();
    private static final Map<PanthalassaCreature, Smoothing> SMOOTHING = new WeakHashMap<>();
    private static final Set<String> WARNED = new HashSet<>();

    /** The last solve products for {@code creature}, or {@code null} before the first one. */
    public static Frame lastFrame(PanthalassaCreature creature) {
        return FRAMES.get(creature);
    }

    /**
     * Solve the trail-following bend and wave for one creature and push the result
     * into the spine bone chain. A no-op when the creature has no profile/motion
     * state yet.
     */
    public static void solveAndApply(GeoModel<?> model, PanthalassaCreature creature, float partialTick) {
        SwimMotionState motion = creature.getSwimMotion();
        SwimProfile profile = creature.getSwimProfile();
        if (motion == null || profile == null || !motion.isInitialised()) {
            return;
        }
        if (profile.spine().isEmpty()) {
            // Rigid profile: only the root orientation and grip point are recorded.
            Frame rigid = rigidFrame(creature, motion, profile, partialTick);
            // With no gripBone override and an empty spine, jaw stays null.
            rigid.jaw = gripWorld(model, creature, profile, rigid, partialTick);
            FRAMES.put(creature, rigid);
            return;
        }
        Chain chain = chainFor(model, profile);
        if (chain == null) {
            return;
        }
        int n = chain.bones.length;
        Frame frame = new Frame(n);
        float yaw = motion.getYaw(partialTick);
        float pitch = motion.getPitch(partialTick);
        float roll = motion.getRoll(partialTick);
        Quaternionf root = SwimMath.rootRotation(yaw, pitch, roll);
        // The conjugate of a unit rotation is its inverse.
        Quaternionf rootInverse = new Quaternionf(root).conjugate();
        frame.yaw = yaw;
        frame.pitch = pitch;
        frame.roll = roll;
        frame.root = root;
        float entityScale = creature.getScale();

        // Joint distances from the root, head-to-tail, forced monotonic so the
        // joints ahead of the root (negative distance) form a prefix.
        double[] dist = new double[n + 1];
        for (int j = 0; j <= n; j++) {
            dist[j] = profile.distanceFromRoot(chain.jointZ[j], entityScale);
            if (j > 0) {
                dist[j] = Math.max(dist[j], dist[j - 1]);
            }
        }
        Vec3 rootPos = motion.getRoot(partialTick);
        int split = 0;
        // Because dist was forced non-decreasing, the joints ahead of the root are exactly indices
        // 0..split-1; split can reach n + 1 when every joint lies ahead.
        while (split <= n && dist[split] < 0.0) {
            split++;
        }
        for (int j = 0; j < split; j++) {
            frame.targetJoints[j] = aheadPoint(rootPos, yaw, pitch,
                    motion.getCurveYaw(partialTick), motion.getCurvePitch(partialTick), -dist[j]);
        }
        // Joints behind the root are sampled from the recorded trail.
        motion.getTrail().sample(rootPos, dist, frame.targetJoints, split,
                SwimMath.forward(yaw, pitch).scale(-1.0));

        // Per-bone ideal angles, composed down the parent chain: each bone's
        // direction is measured in its parent's ideal frame.
        Quaternionf[] ideal = new Quaternionf[n];
        float[] targetYaw = new float[n];
        float[] targetPitch = new float[n];
        // Parents always sort before their children in order, so ideal[parent] is filled before a
        // child reads it; iterating head-to-tail instead could read a null parent frame.
        for (int i : chain.order) {
            Quaternionf parentFrame = chain.parent[i] < 0
                    ? new Quaternionf() // identity for chain roots
                    : ideal[chain.parent[i]];
            float rawYaw = 0f;
            float rawPitch = 0f;
            // Direction from a bone's back joint to its front joint, i.e. pointing headward. A
            // zero-length segment keeps both raw angles at 0, so the bone's ideal frame equals its
            // parent's.
            Vec3 d = frame.targetJoints[i].subtract(frame.targetJoints[i + 1]);
            double len = d.length();
            if (len > 1.0e-6) {
                Vector3f v = new Vector3f((float) (d.x / len), (float) (d.y / len), (float) (d.z / len));
                // Undo the root rotation first, then the parent's ideal frame, so each angle is
                // relative to the parent rather than to the world.
                rootInverse.transform(v);
                new Quaternionf(parentFrame).conjugate().transform(v);
                // Local forward is -z: v = (0, 0, -1) gives yaw 0, and v = (-1, 0, 0) gives
                // atan2(1, 0) = 90 degrees.
                rawYaw = (float) Math.toDegrees(Math.atan2(-v.x, -v.z));
                // The clamp keeps asin finite when float rounding leaves |v.y| slightly above 1.
                rawPitch = (float) Math.toDegrees(Math.asin(Mth.clamp(v.y, -1.0f, 1.0f)));
            }
            ideal[i] = new Quaternionf(parentFrame)
                    .mul(new Quaternionf().rotationZYX(0.0f, rawYaw * Mth.DEG_TO_RAD, rawPitch * Mth.DEG_TO_RAD));

            SwimProfile.SpineBone spec = chain.specs[i];
            float fy = rawYaw * profile.followStrength;
            float fp = rawPitch * profile.followStrength * profile.verticalFlex;
            // Set from the scaled angles before soft limiting, so it reports overshoot that the
            // soft limit then hides.
            frame.limited[i] = Math.abs(fy) > spec.maxYaw || Math.abs(fp) > spec.maxPitch;
            targetYaw[i] = SwimMath.softLimit(fy, spec.maxYaw);
            targetPitch[i] = SwimMath.softLimit(fp, spec.maxPitch);
        }

        // Scale all yaws down when the total curl exceeds the profile's limit.
        float curl = 0f;
        for (int i = 0; i < n; i++) {
            curl += Math.abs(targetYaw[i]);
        }
        // Scaling keeps each yaw's sign and their ratios: targets 30, -20 and 10 give curl 60, and
        // with maxCurl 45 then k = 0.75, giving 22.5, -15 and 7.5.
        if (curl > profile.maxCurl) {
            float k = profile.maxCurl / curl;
            for (int i = 0; i < n; i++) {
                targetYaw[i] *= k;
            }
        }

        // Joint smoothing (ticks via game time: creatures pause with the game).
        Smoothing smoothing = SMOOTHING.computeIfAbsent(creature, c -> new Smoothing(n));
        double time = creature.level().getGameTime() + partialTick;
        double dt = time - smoothing.lastTime;
        // Snap straight to the targets on the first solve (lastTime NaN), when game time went
        // backwards, after a gap longer than MAX_SMOOTHING_GAP, or when the chain length changed.
        if (Double.isNaN(dt) || dt < 0.0 || dt > MAX_SMOOTHING_GAP || smoothing.yaw.length != n) {
            // The smoothing arrays are final, so a changed chain length needs a new Smoothing
            // instead of a resize.
            if (smoothing.yaw.length != n) {
                smoothing = new Smoothing(n);
                SMOOTHING.put(creature, smoothing);
            }
            System.arraycopy(targetYaw, 0, smoothing.yaw, 0, n);
            System.arraycopy(targetPitch, 0, smoothing.pitch, 0, n);
        } else if (dt > 0.0) {
            // Exponential approach that does not depend on frame rate: with jointResponseTicks 2,
            // one step of dt 1 gives alpha ≈ 0.393, and two steps of 0.5 (alpha ≈ 0.221 each) give
            // the same 1 - 0.779² ≈ 0.393.
            float alpha = (float) (1.0 - Math.exp(-dt / profile.jointResponseTicks));
            // maxJointSpeed is per tick, so a 0.5 tick frame may move each joint at most half
            // that.
            float maxStep = (float) (profile.maxJointSpeed * dt);
            for (int i = 0; i < n; i++) {
                smoothing.yaw[i] += Mth.clamp((targetYaw[i] - smoothing.yaw[i]) * alpha, -maxStep, maxStep);
                smoothing.pitch[i] += Mth.clamp((targetPitch[i] - smoothing.pitch[i]) * alpha, -maxStep, maxStep);
            }
        }
        // dt == 0 leaves the smoothed angles unchanged.
        smoothing.lastTime = time;

        // The death roll curls bones behind the root toward their yaw limit.
        float rollCurl = motion.getRollCurl(partialTick) * profile.deathRollCurl;
        int neckBones = 0;
        for (int i = 0; i < n; i++) {
            // A bone counts as neck when its midpoint lies ahead of the root. This is the same mid
            // < 0 test used for the head shake below.
            if (dist[i] + dist[i + 1] < 0.0) {
                neckBones++;
            }
        }
        // The shake is split evenly, so the neck's total turn equals getHeadShake. With no neck
        // bones, the zero guard avoids dividing by zero.
        float shakePerBone = neckBones == 0 ? 0f : motion.getHeadShake(partialTick) / neckBones;
        float neckLift = profile.hasNeckLift() ? motion.getNeckLift(partialTick) : 0f;
        double phase = motion.getWavePhase(partialTick);
        float amplitude = motion.getWaveAmplitude(partialTick);
        for (int i = 0; i < n; i++) {
            SwimProfile.SpineBone spec = chain.specs[i];
            double mid = (dist[i] + dist[i + 1]) * 0.5;
            // Travelling wave: with waveLength 4 at scale 1, a bone whose midpoint is 2 blocks
            // behind the root lags half a cycle and swings opposite to the root.
            float w = amplitude * spec.waveWeight * (float) Math.sin(
                    2.0 * Math.PI * (phase - mid / (profile.waveLength * entityScale)));
            frame.names[i] = spec.name;
            frame.followYaw[i] = smoothing.yaw[i];
            frame.followPitch[i] = smoothing.pitch[i];
            frame.wave[i] = w;

            // Only bones behind the root curl. A rollCurl of 1 sets the yaw to +maxYaw, always
            // toward positive yaw.
            float boneYaw = rollCurl > 0.0f && mid > 0.0
                    ? Mth.lerp(rollCurl, smoothing.yaw[i], spec.maxYaw) : smoothing.yaw[i];
            if (profile.waveAxis == SwimProfile.WaveAxis.LATERAL) {
                // The wave may push up to 1.25 times the authored limit. The head shake is added
                // after the soft limit, so the shake is never limited.
                frame.finalYaw[i] = SwimMath.softLimit(boneYaw + w, spec.maxYaw * WAVE_LIMIT_FACTOR);
                if (mid < 0.0) {
                    frame.finalYaw[i] += shakePerBone;
                }
                frame.finalPitch[i] = smoothing.pitch[i];
            } else {
                frame.finalYaw[i] = boneYaw + (mid < 0.0 ? shakePerBone : 0.0f);
                frame.finalPitch[i] = SwimMath.softLimit(smoothing.pitch[i] + w, spec.maxPitch * WAVE_LIMIT_FACTOR);
            }

            if (neckLift != 0.0f) {
                // Neck lift pitches the profile's lift bones; while lifted they also sway,
                // with the phase offset per bone.
                float liftPitch = profile.liftPitch(spec.name);
                frame.finalPitch[i] += neckLift * liftPitch;
                // Sway only while lifting upward. A negative lift still pitches the lift bones but
                // does not sway them.
                if (neckLift > 0.0f && liftPitch != 0.0f) {
                    // Uses game time in ticks. The pitch sway runs at half the yaw frequency with
                    // a 1 radian offset.
                    double sway = 2.0 * Math.PI * time / profile.neckSwayPeriod
                            + i * NECK_SWAY_PHASE_STEP;
                    frame.finalYaw[i] += neckLift * profile.neckSwayYaw * (float) Math.sin(sway);
                    frame.finalPitch[i] += neckLift * profile.neckSwayPitch
                            * (float) Math.sin(sway * 0.5 + 1.0);
                }
            }
            // Unlike the maxCurl check, this total includes wave, shake, death roll and sway.
            frame.curl += Math.abs(frame.finalYaw[i]);
        }

        // Blend the solved pose over the bones' current rotations: land == 0 applies
        // the solved pose fully, land == 1 leaves the bones untouched.
        float land = motion.getLandBlend(partialTick);
        if (land < 1.0f) {
            for (int i = 0; i < n; i++) {
                GeoBone bone = chain.bones[i];
                // Written as rest plus solved angle, so at land 0 any rotation set earlier this
                // frame is replaced, not added to.
                bone.setRotY(Mth.lerp(land, chain.restY[i] + frame.finalYaw[i] * Mth.DEG_TO_RAD, bone.getRotY()));
                bone.setRotX(Mth.lerp(land, chain.restX[i] + frame.finalPitch[i] * Mth.DEG_TO_RAD, bone.getRotX()));
            }
        }

        // Must run after the bones are written, because it reads their posed rotations.
        computeActualSpine(chain, frame, creature, partialTick);
        frame.jaw = gripWorld(model, creature, profile, frame, partialTick);
        FRAMES.put(creature, frame);
    }

    // ------------------------------------------------------------------ rigid

    /** Frame skeleton for profiles without a spine. */
    private static Frame rigidFrame(PanthalassaCreature creature, SwimMotionState motion,
            SwimProfile profile, float partialTick) {
        Frame frame = new Frame(0);
        frame.yaw = motion.getYaw(partialTick);
        frame.pitch = motion.getPitch(partialTick);
        frame.roll = motion.getRoll(partialTick);
        frame.root = SwimMath.rootRotation(frame.yaw, frame.pitch, frame.roll);
        // A zero-size frame still has one target slot, which holds the root position.
        frame.targetJoints[0] = motion.getRoot(partialTick);
        Vec3 renderPos = creature.getPosition(partialTick);
        // 180 - yaw turns model space into world yaw, /16 converts model units to blocks, and both
        // scales apply after rotating.
        Vector3f pivot = new Quaternionf().rotationY((180.0f - frame.yaw) * Mth.DEG_TO_RAD)
                .transform(new Vector3f(0.0f, profile.rootPivotY / 16.0f, profile.rootPivotZ / 16.0f))
                .mul(profile.modelScale * creature.getScale());
        frame.rootPivot = renderPos.add(pivot.x, pivot.y, pivot.z);
        return frame;
    }

    /**
     * World position of the grip point by walking the bone hierarchy. The grip bone
     * is the profile's {@link SwimProfile#gripBone} override when set, otherwise the
     * chain head. The point is then pitched and rolled about the root pivot, yawed,
     * scaled and offset by the render position.
     */
    private static Vec3 gripWorld(GeoModel<?> model, PanthalassaCreature creature,
            SwimProfile profile, Frame frame, float partialTick) {
        String name = profile.gripBone != null ? profile.gripBone
                : profile.spine().isEmpty() ? null : profile.spine().get(0).name;
        if (name == null) {
            return null;
        }
        Optional<GeoBone> found = model.getBone(name);
        if (found.isEmpty()) {
            return null;
        }
        Vector3f p = new Vector3f(0.0f, profile.jawY(), profile.jawZ());
        // Walks the whole bone hierarchy up to the model root: scale about the pivot, rotate, then
        // apply the bone position with X negated, all in model units.
        for (GeoBone b = found.get(); b != null; b = b.getParent()) {
            Vector3f pivot = new Vector3f(b.getPivotX(), b.getPivotY(), b.getPivotZ());
            p.sub(pivot).mul(b.getScaleX(), b.getScaleY(), b.getScaleZ());
            new Quaternionf().rotationZYX(b.getRotZ(), b.getRotY(), b.getRotX()).transform(p);
            p.add(pivot).add(-b.getPosX(), b.getPosY(), b.getPosZ());
        }
        p.div(16.0f); // model units -> blocks
        // Root pivot in blocks; pitch and roll turn about it.
        Vector3f c = new Vector3f(0.0f, profile.rootPivotY / 16.0f, profile.rootPivotZ / 16.0f);
        p.sub(c);
        // Same pitch, roll, yaw and scale order as computeActualSpine, so the grip point and the
        // spine joints line up.
        new Quaternionf().rotationX(-frame.pitch * Mth.DEG_TO_RAD).rotateZ(-frame.roll * Mth.DEG_TO_RAD).transform(p);
        p.add(c);
        new Quaternionf().rotationY((180.0f - frame.yaw) * Mth.DEG_TO_RAD).transform(p);
        p.mul(profile.modelScale * creature.getScale());
        return creature.getPosition(partialTick).add(p.x, p.y, p.z);
    }

    /** World position `distance` blocks ahead of the root, integrating the anticipated curve. */
    private static Vec3 aheadPoint(Vec3 root, float yaw, float pitch, float curveYaw, float curvePitch,
            double distance) {
        Vec3 p = root;
        // The 1e-9 tolerance stops float drift from adding a near-zero extra step. curveYaw and
        // curvePitch are applied per block of travel.
        for (double travelled = 0.0; travelled < distance - 1.0e-9; ) {
            double step = Math.min(ARC_STEP, distance - travelled);
            // Heading is sampled mid-step: distance 0.25 takes steps 0.1, 0.1 and 0.05, with
            // headings at 0.05, 0.15 and 0.225.
            double mid = travelled + step * 0.5;
            p = p.add(SwimMath.forward(
                    (float) (yaw + curveYaw * mid),
                    (float) (pitch + curvePitch * mid)).scale(step));
            travelled += step;
        }
        return p;
    }

    // --------------------------------------------------------------- solution

    /**
     * World positions of each bone's front and back joint as actually posed, traced
     * through the chain's parent bones, then the root pitch/roll about the root pivot,
     * yaw and scale. Also records the root pivot's world position.
     */
    private static void computeActualSpine(Chain chain, Frame frame, PanthalassaCreature creature,
            float partialTick) {
        SwimProfile profile = chain.profile;
        float scale = profile.modelScale * creature.getScale();
        Vec3 renderPos = creature.getPosition(partialTick);
        Quaternionf yawRot = new Quaternionf().rotationY((180.0f - frame.yaw) * Mth.DEG_TO_RAD);
        Quaternionf pitchRoll = new Quaternionf().rotationX(-frame.pitch * Mth.DEG_TO_RAD)
                .rotateZ(-frame.roll * Mth.DEG_TO_RAD);
        Vector3f c = new Vector3f(0.0f, profile.rootPivotY / 16.0f, profile.rootPivotZ / 16.0f);
        Vector3f pivotWorld = yawRot.transform(new Vector3f(c)).mul(scale);
        frame.rootPivot = renderPos.add(pivotWorld.x, pivotWorld.y, pivotWorld.z);
        for (int i = 0; i < chain.bones.length; i++) {
            GeoBone bone = chain.bones[i];
            // Front and back points share the bone's pivot Y and x = 0; only z differs.
            float y = bone.getPivotY() / 16.0f;
            frame.actualFront[i] = toWorld(chain, i,
                    new Vector3f(0.0f, y, chain.jointZ[i] / 16.0f), yawRot, pitchRoll, c, scale, renderPos);
            frame.actualBack[i] = toWorld(chain, i,
                    new Vector3f(0.0f, y, chain.jointZ[i + 1] / 16.0f), yawRot, pitchRoll, c, scale, renderPos);
        }
    }

    /** Trace one point (in blocks) up {@code bone}'s chain hierarchy to world space. */
    private static Vec3 toWorld(Chain chain, int bone, Vector3f p, Quaternionf yawRot,
            Quaternionf pitchRoll, Vector3f c, float scale, Vec3 renderPos) {
        // Follows parent[] through chain bones only. Bones outside the chain, and all bone scales
        // and positions, are skipped, unlike gripWorld.
        for (int i = bone; i >= 0; i = chain.parent[i]) {
            GeoBone b = chain.bones[i];
            Vector3f pivot = new Vector3f(
                    b.getPivotX() / 16.0f, b.getPivotY() / 16.0f, b.getPivotZ() / 16.0f);
            // p is changed in place, which is why each caller passes a fresh vector.
            p.sub(pivot);
            new Quaternionf().rotationZYX(b.getRotZ(), b.getRotY(), b.getRotX()).transform(p);
            p.add(pivot);
        }
        p.sub(c);
        pitchRoll.transform(p);
        p.add(c);
        yawRot.transform(p);
        p.mul(scale);
        return renderPos.add(p.x, p.y, p.z);
    }

    // ------------------------------------------------------------------ chain

    private static Chain chainFor(GeoModel<?> model, SwimProfile profile) {
        Chain chain = CHAINS.get(model);
        // Reused only when both the profile instance and the head bone are unchanged.
        if (chain != null && chain.profile == profile && chain.isCurrent(model)) {
            return chain;
        }
        chain = build(model, profile);
        // A failed build is not cached, so it is retried on every solve. warnOnce keeps the log
        // from repeating.
        if (chain != null) {
            CHAINS.put(model, chain);
        }
        return chain;
    }

    private static Chain build(GeoModel<?> model, SwimProfile profile) {
        List<SwimProfile.SpineBone> specs = profile.spine();
        int n = specs.size();
        if (n == 0) {
            warnOnce(profile.id + ":empty", "Swim profile '" + profile.id + "' has no spine bones.");
            return null;
        }
        GeoBone[] bones = new GeoBone[n];
        for (int i = 0; i < n; i++) {
            Optional<GeoBone> bone = model.getBone(specs.get(i).name);
            if (bone.isEmpty()) {
                warnOnce(profile.id + ":missing:" + specs.get(i).name,
                        "Swim profile '" + profile.id + "': bone '" + specs.get(i).name + "' not found in the model.");
                return null;
            }
            bones[i] = bone.get();
        }
        // Joint z positions in model units.
        // jointZ[i] == the front of bone i; jointZ[n] == the virtual tail end.
        float[] jointZ = new float[n + 1];
        jointZ[0] = profile.headTipZ;
        jointZ[n] = profile.tailTipZ;
        for (int i = 0; i < n - 1; i++) {
            GeoBone front = bones[i];
            GeoBone back = bones[i + 1];
            // The child bone's pivot is the joint shared with its parent, whichever of the two is
            // listed first.
            if (back.getParent() == front) {
                jointZ[i + 1] = back.getPivotZ();
            } else if (front.getParent() == back) {
                jointZ[i + 1] = front.getPivotZ();
            } else {
                // No parent link: fall back to the back bone's pivot and warn.
                jointZ[i + 1] = back.getPivotZ();
                warnOnce(profile.id + ":joint:" + i, "Swim profile '" + profile.id + "': bones '"
                        + front.getName() + "' and '" + back.getName()
                        + "' are not parent and child.");
            }
        }
        // Only warned about. Solving still works, because solveAndApply forces joint distances to
        // be non-decreasing.
        for (int j = 1; j <= n; j++) {
            if (jointZ[j] < jointZ[j - 1]) {
                warnOnce(profile.id + ":order",
                        "Swim profile '" + profile.id + "': joints are not in head-to-tail order: "
                                + Arrays.toString(jointZ));
                break;
            }
        }
        // Parent links among the chain bones.
        int[] parent = new int[n];
        int[] depth = new int[n];
        for (int i = 0; i < n; i++) {
            parent[i] = -1;
            // Takes the nearest ancestor that is in the chain, skipping bones between chain bones.
            for (GeoBone p = bones[i].getParent(); p != null; p = p.getParent()) {
                int idx = indexOf(bones, p);
                if (idx >= 0) {
                    parent[i] = idx;
                    break;
                }
            }
        }
        for (int i = 0; i < n; i++) {
            int d = 0;
            // Terminates because parent links follow the real bone hierarchy and cannot form a
            // cycle.
            for (int p = parent[i]; p >= 0; p = parent[p]) {
                d++;
            }
            depth[i] = d;
        }
        Integer[] boxed = new Integer[n];
        for (int i = 0; i < n; i++) {
            boxed[i] = i;
        }
        // Arrays.sort on objects is stable, so bones of equal depth keep head-to-tail order.
        Arrays.sort(boxed, (a, b) -> Integer.compare(depth[a], depth[b]));
        int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            order[i] = boxed[i];
        }
        LOGGER.info("[Panthalassa] Built spine for '{}': joints(px)={}", profile.id, Arrays.toString(jointZ));
        return new Chain(profile, bones, specs.toArray(new SwimProfile.SpineBone[0]), parent, order, jointZ);
    }

    private static int indexOf(GeoBone[] bones, GeoBone bone) {
        for (int i = 0; i < bones.length; i++) {
            if (bones[i] == bone) {
                return i;
            }
        }
        return -1;
    }

    private static void warnOnce(String key, String message) {
        // add returns false for a key already seen, so each message is logged once.
        if (WARNED.add(key)) {
            LOGGER.warn("[Panthalassa] {}", message);
        }
    }
}

package com.github.selrelix.panthalassa.entity.creature;

import com.github.selrelix.panthalassa.Panthalassa;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.BiteTiming;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PanthalassaHuntGoal;
import com.github.selrelix.panthalassa.entity.creature.behaviour.combat.PreyRules;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaLookControl;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaSwimMoveControl;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaSwimNavigation;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimHandling;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMath;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMotionState;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimProfile;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.fluids.FluidType;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class PanthalassaCreature extends PathfinderMob implements GeoEntity {

    /** Largest allowed hitbox dimension, in blocks. */
    private static final float MAX_HITBOX = 2.0f;
    private static final float WATER_DRAG = 0.9f;
    private static final float NATURAL_SPAWN_CHANCE = 0.2f;

    /** Pack size needed to go after pack-only prey, counted within {@link #PACK_RADIUS}. */
    private static final int PACK_SIZE = 3;
    private static final double PACK_RADIUS = 10.0;

    /** Water depth, in blocks, needed below the prey before a stalk. */
    private static final int MIN_STALK_DEPTH = 4;

    /** How long a stalked target is remembered before it can be stalked again. */
    private static final int STALK_MEMORY_TICKS = 400;
    /** Samples of target movement needed before its motion is trusted. */
    private static final int MIN_TARGET_SAMPLES = 5;

    /** Ticks over which held prey eases from where it was grabbed into the grip point. */
    private static final int GRIP_BLEND_TICKS = 6;

    public static final String LOCOMOTION_CONTROLLER = "controllerLocomotion";
    private static final String ATTACK_CONTROLLER = "controllerAttack";
    private static final String ATTACK_ANIMATION = "attack";
    private static final String GRAB_ANIMATION = "grab";
    // A triggerable animation is addressed by the id of the Geckolib controller
    // it is registered on, which is not the animation's name: "grab" plays on
    // "controllerGrab".
    private static final String GRAB_CONTROLLER = "controllerGrab";

    /**
     * Synced so clients render the same variant the server picked.
     */
    private static final EntityDataAccessor<Integer> TEXTURE_VARIANT =
            SynchedEntityData.defineId(PanthalassaCreature.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> ATTACK_STATE =
            SynchedEntityData.defineId(PanthalassaCreature.class, EntityDataSerializers.BYTE);

    /**
     * These bytes are synced, not saved. Values are not in declaration order, and both 1 and 4
     * count as breaching, so a new state needs an unused value.
     */
    public static final byte STATE_NONE = 0;
    public static final byte STATE_BREACHING = 1;
    public static final byte STATE_BREACHING_JAWS_OPEN = 4;
    public static final byte STATE_GRABBING = 2;
    public static final byte STATE_WATER_EDGE_HAUL = 3;
    public static final byte STATE_WALL_RUN = 5;

    /** Degrees of roll applied to the model during a death roll. */
    private static final EntityDataAccessor<Float> DEATH_ROLL_ANGLE =
            SynchedEntityData.defineId(PanthalassaCreature.class, EntityDataSerializers.FLOAT);
    /** Degrees of head shake while holding prey. */
    private static final EntityDataAccessor<Float> HEAD_SHAKE =
            SynchedEntityData.defineId(PanthalassaCreature.class, EntityDataSerializers.FLOAT);
    /** Degrees of neck lift. */
    private static final EntityDataAccessor<Float> NECK_LIFT =
            SynchedEntityData.defineId(PanthalassaCreature.class, EntityDataSerializers.FLOAT);

    /** Exists on the client only; the server has no rendering use for it. */
    @Nullable
    private final SwimMotionState swimMotion;
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /** Per-species swim speed, written by {@link #setupSwimming} and read by {@link #swimAcceleration}. */
    private float waterSpeed = 10.0f;

    private float swimBoost = 1.0f;
    private int swimBoostTicks;

    /**
     * Counts down on the server. Zero means hungry, so a new spawn starts hungry.
     */
    private int hungerTicks;
    private boolean naturallySpawned;
    private int unreachableTicks;
    @Nullable
    private LivingEntity pinnedTarget;
    private int stalkedTargetId = -1;
    private int stalkedUntil;
    /** A target this creature has given up on, ignored until {@link #abandonedUntil}. */
    private int abandonedTargetId = -1;
    private int abandonedUntil;
    /** Offset between where the prey was grabbed and the grip point, blended away over {@link #GRIP_BLEND_TICKS}. */
    private Vec3 gripOffset = Vec3.ZERO;
    private int gripBlendTicks;
    /** Ring buffer of recent target positions, for velocity estimates. */
    private final Vec3[] targetTrail = new Vec3[10];
    private int targetTrailIndex;
    private int targetTrailCount;
    @Nullable
    private Entity trackedTarget;
    private int breachCooldown;
    private int grabCooldown;
    private int waterEdgeAttackCooldown;

    private boolean releasingPrey;

    /** Where the neck lift is heading and how fast. */
    private float neckLiftTarget;
    private float neckLiftRate = 0.05f;

    /** Panic flight state, shared across a school by {@link #scatter}. */
    private int fleeUntil = -1;
    @Nullable
    private Vec3 fleeThreatPos;
    @Nullable
    private Entity fleeThreat;

    /** Air left out of water. Seeded on the first land tick. */
    private int landAir = Integer.MIN_VALUE;
    private int flopCooldown;
    private int waterSearchCooldown;
    @Nullable
    private BlockPos waterTarget;

    /** Texture location per variant, built on first use. */
    @Nullable
    private ResourceLocation[] textureLocations;

    // Resource paths and animations, cached so they are not rebuilt every frame.
    @Nullable
    private ResourceLocation geoLocation;
    @Nullable
    private ResourceLocation animationLocation;
    @Nullable
    private RawAnimation landAnimation;
    @Nullable
    private RawAnimation breachLoop;
    @Nullable
    private RawAnimation grabHoldLoop;
    @Nullable
    private RawAnimation jawOpenLoop;
    @Nullable
    private RawAnimation jawHoldLoop;

    protected PanthalassaCreature(EntityType<? extends PathfinderMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // The hitbox is capped at MAX_HITBOX, so larger models extend past their box and must not
        // be culled by it.
        this.noCulling = true;
        // getSwimProfile is called here, during the superclass's construction, before subclass
        // fields are assigned. It must not depend on them.
        this.swimMotion = pLevel.isClientSide ? new SwimMotionState(getSwimProfile()) : null;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TEXTURE_VARIANT, 0);
        builder.define(ATTACK_STATE, STATE_NONE);
        builder.define(DEATH_ROLL_ANGLE, 0.0f);
        builder.define(HEAD_SHAKE, 0.0f);
        builder.define(NECK_LIFT, 0.0f);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        // Only variant, hunger and spawn origin persist. Attack state, cooldowns, targets and air
        // start fresh after loading.
        super.addAdditionalSaveData(compound);
        compound.putInt("TextureVariant", getTextureVariant());
        compound.putInt("HungerTicks", this.hungerTicks);
        compound.putBoolean("NaturallySpawned", this.naturallySpawned);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // An absent key leaves the default 0. A stored index out of range is clamped by
        // setTextureVariant.
        if (compound.contains("TextureVariant")) {
            setTextureVariant(compound.getInt("TextureVariant"));
        }
        // Negative saved values load as 0, meaning hungry.
        this.hungerTicks = Math.max(0, compound.getInt("HungerTicks"));
        this.naturallySpawned = compound.getBoolean("NaturallySpawned");
    }

    /**
     * Picks a skin variant for this specimen, uniformly from
     * {@link #textureVariants()}, and remembers whether the spawn was natural.
     */
    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        int variants = textureVariants().length;
        if (variants > 1) {
            setTextureVariant(this.random.nextInt(variants));
        }
        // Feeds removeWhenFarAway: only natural and chunk-generation spawns can despawn.
        this.naturallySpawned = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    /**
     * Natural spawns despawn normally; deliberately summoned ones stay put.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return this.naturallySpawned;
    }

    /** Only checks for other entities in the way, not for blocks. */
    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        return level.isUnobstructed(this);
    }

    /**
     * Shared spawning rules: requires a two-block water column, and a fixed 20%
     * chance damps spawning.
     */
    public static boolean checkWaterSpawnRules(EntityType<? extends PanthalassaCreature> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Both the spawn block and the one above must be water. Only 1 in 5 positions that pass go
        // on to spawn.
        return level.getFluidState(pos).is(FluidTags.WATER)
                && level.getFluidState(pos.above()).is(FluidTags.WATER)
                && random.nextFloat() < NATURAL_SPAWN_CHANCE;
    }

    /** Public so goals can be added from outside the class hierarchy. */
    public void addGoal(int priority, Goal goal) {
        this.goalSelector.addGoal(priority, goal);
    }

    public abstract SwimProfile getSwimProfile();

    /** True for species that breathe air and so take no harm on land. */
    protected abstract boolean speciesAmphibious();

    /**
     * True for species that crawl back to water when stranded, and hold out
     * longer on land before drying out.
     */
    protected abstract boolean speciesReturnsToWater();

    /** The species' diet, or null for a creature that never hunts. */
    @Nullable
    protected PreyRules preyRules() {
        return null;
    }

    /** How long a meal keeps this creature from being hungry, in ticks. */
    protected int hungerAfterMealTicks() {
        return 1200;
    }

    /** True for swimmers that never settle: the creature keeps cruising when idle. */
    protected boolean speciesKeepsSwimming() {
        return false;
    }

    /** True for species that flee, and scatter their school, when hurt. */
    protected boolean speciesFlees() {
        return false;
    }

    /** Whether this species leaves the water as a breaching attack. */
    public boolean canBreach() {
        return false;
    }

    /** Whether this species waits below the surface and rises under prey at the surface. */
    public boolean canStalk() {
        return false;
    }

    /** Whether this species snaps at prey resting at the water's edge. */
    public boolean canWaterEdgeAttack() {
        return false;
    }

    /** How far under the surface this body sits while stalking; sets the depth of the stalk ring. */
    public float finDepth() {
        return 3.0f;
    }

    /** Whether this creature renders fully lit. */
    public boolean rendersFullBright() {
        return false;
    }

    /**
     * Installs the swim move control, navigation and look control, configured
     * from the species' handling.
     */
    protected void setupSwimming(SwimHandling handling) {
        this.waterSpeed = handling.waterSpeed();

        PanthalassaSwimMoveControl moveControl = new PanthalassaSwimMoveControl(this, breathesAir() ? 1.0f : 2.0f);
        moveControl.cruiseSpeed = handling.cruiseSpeed();
        moveControl.sprintSpeed = handling.sprintSpeed();
        // Floor the turn radii relative to body length so long bodies swing an arc
        // instead of pivoting in place.
        float bodyLength = (float) getSwimProfile().bodyLength(1.0f);
        // For example, a body 10 blocks long at scale 1 gets a slow radius of at least 3.5 and a
        // fast radius of at least 5.25.
        moveControl.slowTurnRadius = Math.max(handling.slowTurnRadius(), 0.35f * bodyLength);
        moveControl.fastTurnRadius = Math.max(handling.fastTurnRadius(), moveControl.slowTurnRadius * 1.5f);
        moveControl.minManoeuvreSpeed = handling.cruiseSpeed() * 0.45f;
        // Zero idle speed lets non-cruising species come to rest when they have nothing to do.
        moveControl.idleCruiseSpeed = speciesKeepsSwimming() ? handling.cruiseSpeed() * 0.35f : 0.0f;
        moveControl.spinTurnRate = handling.spinTurnRate();
        moveControl.maxYawRate = handling.maxYawRate();
        this.moveControl = moveControl;

        PanthalassaSwimNavigation navigation = new PanthalassaSwimNavigation(this, level());
        navigation.lookAhead = handling.lookAhead();
        // Half the look-ahead, never under one block. A look-ahead of 6 accepts within 3.
        navigation.acceptRadius = Math.max(1.0f, handling.lookAhead() * 0.5f);
        this.navigation = navigation;

        this.lookControl = new PanthalassaLookControl(this);

        // Zero malus lets paths run through water and along its borders with no extra cost.
        setPathfindingMalus(PathType.WATER, 0.0f);
        setPathfindingMalus(PathType.WATER_BORDER, 0.0f);
    }

    /** Creatures don't push each other around. */
    @Override
    protected void doPush(Entity entity) {
        // Skips pushing between any two creatures of this class, whatever their species.
        if (entity instanceof PanthalassaCreature) {
            return;
        }
        super.doPush(entity);
    }

    @Override
    public void tick() {
        super.tick();
        // Both counters tick down on client and server alike.
        if (this.swimBoostTicks > 0) {
            this.swimBoostTicks--;
        }
        if (this.gripBlendTicks > 0) {
            this.gripBlendTicks--;
        }
        if (this.level().isClientSide && this.swimMotion != null) {
            this.swimMotion.clientTick(this);
        }
    }

    /**
     * Server-side swimming: the travel vector is applied with the creature's
     * own swim acceleration, then damped by a fixed water drag. Anything else
     * defers to vanilla.
     */
    @Override
    public void travel(@NotNull Vec3 travelVector) {
        if (this.isEffectiveAi() && this.isInWater()) {
            if (idleAtSurface()) {
                // A slight sink keeps an idle creature from bobbing at the surface.
                setDeltaMovement(getDeltaMovement().add(0.0, -0.01, 0.0));
            }
            // Order matters: accelerate, move, then damp. Velocity v settles where v = 0.9 * (v +
            // a), so the stored velocity is 9a while each move covers 10a. With waterSpeed 10 at
            // scale 1, a = 0.01: stored velocity settles at 0.09 and the creature covers 0.1
            // blocks per tick, which is exactly maxSwimSpeed.
            this.moveRelative(this.swimAcceleration(), travelVector);
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(WATER_DRAG));
        } else {
            super.travel(travelVector);
        }
    }

    /**
     * In water on the server, only the leading end of the body (head or tail,
     * depending on the direction of movement) is tested against blocks, so a
     * long creature can slide along obstacles instead of being stopped by its
     * whole length.
     */
    @Override
    public void move(@NotNull MoverType type, @NotNull Vec3 movement) {
        // Only the creature's own water movement on the server is probed. Breaching, passengers
        // and the client use vanilla collision.
        if (type != MoverType.SELF || this.noPhysics || this.isPassenger() || !isInWater() || isBreaching() || this.level().isClientSide) {
            super.move(type, movement);
            return;
        }
        Vec3 forward = SwimMath.forward(getYRot(), getXRot());
        // A zero or sideways move counts as head-first, so the head is probed.
        boolean headMoving = movement.dot(forward) >= 0.0;
        AABB probe = probeBox(headMoving ? headPosition() : tailPosition());
        boolean endStuck = this.level().getBlockCollisions(this, probe).iterator().hasNext();
        if (endStuck) {
            // The end is already inside a wall: fall back to vanilla movement and
            // step back, away from the moving end.
            super.move(type, movement);
            // The escape step is horizontal only and 0.15 blocks long. A vertical heading flattens
            // to zero and skips the step.
            Vec3 escape = SwimMath.flat(headMoving ? forward.reverse() : forward);
            if (escape.lengthSqr() > 0.0) {
                super.move(type, escape.scale(0.15));
            }
            return;
        }
        // Collides the small probe cube at the leading end instead of the whole bounding box.
        Vec3 allowed = Entity.collideBoundingBox(this, movement, probe, this.level(), List.of());
        // Per axis, take whichever of the wanted and the probe-allowed movement is shorter.
        Vec3 clipped = new Vec3(smaller(movement.x, allowed.x), smaller(movement.y, allowed.y), smaller(movement.z, allowed.z));
        super.move(type, clipped);
        if (clipped.equals(movement)) {
            return;
        }
        // Stop the velocity on every axis the probe clipped.
        Vec3 velocity = getDeltaMovement();
        setDeltaMovement(
                clipped.x != movement.x ? 0.0 : velocity.x,
                clipped.y != movement.y ? 0.0 : velocity.y,
                clipped.z != movement.z ? 0.0 : velocity.z);
        // Set after super.move, which recomputes the vanilla collision flags from its own movement
        // and would otherwise clear this.
        if (clipped.x != movement.x || clipped.z != movement.z) {
            this.horizontalCollision = true;
        }
    }

    private AABB probeBox(Vec3 centre) {
        // Probe half-size is 0.3 blocks at scale 1. It floors at 0.2 for scale 0.5 or less and
        // caps at 0.6 from scale 2 up.
        double half = Mth.clamp(0.3 * getScale(), 0.2, 0.6);
        return new AABB(centre.x - half, centre.y - half, centre.z - half, centre.x + half, centre.y + half, centre.z + half);
    }

    private static double smaller(double wanted, double allowed) {
        // On a tie the wanted movement is kept, so equals() below reports no clipping.
        return Math.abs(allowed) < Math.abs(wanted) ? allowed : wanted;
    }

    /**
     * Caps the largest scaled hitbox dimension at {@link #MAX_HITBOX} blocks,
     * shrinking the box proportionally.
     */
    @Override
    @NotNull
    public EntityDimensions getDefaultDimensions(@NotNull Pose pose) {
        EntityDimensions dimensions = super.getDefaultDimensions(pose);
        // The scaled size is compared, but the unscaled dimensions are shrunk. For example, a base
        // width of 1.5 at scale 2 is 3 blocks, so the base is scaled by 2/3 to 1.0 and ends up 2.0
        // blocks once the scale is applied.
        float largest = Math.max(dimensions.width(), dimensions.height()) * getScale();
        if (largest > MAX_HITBOX) {
            dimensions = dimensions.scale(MAX_HITBOX / largest);
        }
        return dimensions;
    }

    /**
     * True when a water-breathing creature, not attacking, not carrying
     * anything and not being steered, is close under the surface.
     */
    private boolean idleAtSurface() {
        // Air breathers, attackers, carriers and steered or kinematic motion never get the sink.
        if (breathesAir() || getAttackState() != STATE_NONE || isVehicle()) {
            return false;
        }
        if (!(this.getMoveControl() instanceof PanthalassaSwimMoveControl control)
                || control.isSteering() || control.isKinematicMotion()) {
            return false;
        }

        Double surface = waterSurfaceAt(level(), getX(), getY() + 0.1, getZ());
        // Within the body's height plus 0.4 of the surface counts as close.
        return surface != null && surface - getY() < Math.max(bodyHeight(), getBbHeight()) + 0.4;
    }

    /**
     * Size-driven speed scaling: the square root of the scale, so a creature
     * twice as big swims sqrt(2) times as fast. Scale 1 is the identity.
     */
    public float sizeSpeedFactor() {
        // The 0.01 floor keeps a zero or negative scale from giving a zero or NaN factor. Scale 4
        // doubles speed.
        return Mth.sqrt(Math.max(getScale(), 0.01f));
    }

    /**
     * The per-tick acceleration of the swim speed setting, size-compensated.
     */
    private float swimAcceleration() {
        // waterSpeed is in thousandths of a block per tick: 10 gives 0.01 at scale 1.
        return (this.waterSpeed / 1000.0f) * sizeSpeedFactor();
    }

    /**
     * The terminal swim speed in blocks per tick: every tick adds one burst of
     * acceleration and the water drag removes a fixed fraction, so speed settles
     * at one burst divided by that fraction.
     */
    public float maxSwimSpeed() {
        // This matches the distance actually moved per tick in travel, not the stored velocity.
        // For example, acceleration 0.01 gives 0.01 / 0.1 = 0.1 blocks per tick.
        return swimAcceleration() / (1.0f - WATER_DRAG);
    }

    /**
     * The throttle that makes this creature swim at a given speed, or zero if the
     * creature has no acceleration.
     */
    public float inputForSpeed(float blocksPerTick) {
        float acceleration = swimAcceleration();
        if (acceleration <= 0.0f) {
            return 0.0f;
        }
        // The inverse of maxSwimSpeed, clamped to a full throttle. With acceleration 0.01, asking
        // for 0.05 blocks per tick gives 0.05 * 0.1 / 0.01 = 0.5. Anything above 0.1 gives 1.
        return Mth.clamp(blocksPerTick * (1.0f - WATER_DRAG) / acceleration, 0.0f, 1.0f);
    }

    /** Sets a swim speed multiplier that lasts the given number of ticks. */
    public void setSwimBoost(float multiplier, int ticks) {
        // A new boost replaces any running one, multiplier and duration alike.
        this.swimBoost = multiplier;
        this.swimBoostTicks = ticks;
    }

    public float getSwimBoost() {
        return this.swimBoostTicks > 0 ? this.swimBoost : 1.0f;
    }

    /** The procedural motion engine - present on the client only, {@code null} server-side. */
    @Nullable
    public SwimMotionState getSwimMotion() {
        return this.swimMotion;
    }

    /** A body control that does nothing, so vanilla never turns the body on its own. */
    @Override
    protected BodyRotationControl createBodyControl() {
        // With this empty, body yaw only changes where code sets it, as snapRotation and flop do.
        return new BodyRotationControl(this) {
            @Override
            public void clientTick() {
                // Intentionally empty.
            }
        };
    }

    /** Can drown in any fluid except water. */
    @Override
    public boolean canDrownInFluidType(FluidType type) {
        // Water never drowns these; every other fluid type can.
        return type != NeoForgeMod.WATER_TYPE.value();
    }

    /** Fluid currents never push creatures. */
    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    // -------------------------------------------------------------------------
    // World geometry shared by every creature.
    // -------------------------------------------------------------------------

    /** Sets yaw, body yaw and head yaw to the same value, plus pitch. */
    public void snapRotation(float yaw, float pitch) {
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
        this.setXRot(pitch);
    }

    private float modelToWorld() {
        // Converts model units, 16 per block, into blocks. modelScale 1 at scale 1 gives 1/16.
        return getSwimProfile().modelScale * getScale() / 16.0f;
    }

    /**
     * The model's root pivot in the world: the entity origin plus the profile's
     * pivot, rotated by the creature's yaw.
     */
    public Vec3 pivotPosition() {
        SwimProfile profile = getSwimProfile();
        // Only yaw is applied to the root pivot. Pitch and roll are applied about the pivot in
        // modelPoint.
        Vector3f pivot = new Quaternionf()
                .rotationY((180.0f - getYRot()) * Mth.DEG_TO_RAD)
                .transform(new Vector3f(0.0f, profile.rootPivotY, profile.rootPivotZ))
                .mul(modelToWorld());
        return position().add(pivot.x, pivot.y, pivot.z);
    }

    /** A point on the model, given in model units, converted to world space. */
    public Vec3 modelPoint(float modelY, float modelZ, float roll) {
        SwimProfile profile = getSwimProfile();
        Vector3f point = new Vector3f(0.0f, modelY, modelZ);
        if (profile.hasNeckLift()) {
            // Points beyond the neck follow the lifted head.
            profile.bendNeck(point, getNeckLift());
        }
        float scale = modelToWorld();
        Vector3f offset = SwimMath.rootRotation(getYRot(), getXRot(), roll)
                .transform(new Vector3f(0.0f, (point.y - profile.rootPivotY) * scale, (point.z - profile.rootPivotZ) * scale));
        return pivotPosition().add(offset.x, offset.y, offset.z);
    }

    public Vec3 headPosition() {
        SwimProfile profile = getSwimProfile();
        if (profile.hasNeckLift()) {
            return modelPoint(profile.headTipY(), profile.headTipZ, 0.0f);
        }
        return pivotPosition().add(SwimMath.forward(getYRot(), getXRot()).scale(pivotToHead()));
    }

    public Vec3 tailPosition() {
        SwimProfile profile = getSwimProfile();
        // Along the spine.
        double reach = (profile.tailTipZ - profile.rootPivotZ) * modelToWorld();
        return pivotPosition().subtract(SwimMath.forward(getYRot(), getXRot()).scale(reach));
    }

    /** The mouth in the world. Held prey hangs from it. */
    public Vec3 jawPosition() {
        SwimProfile profile = getSwimProfile();
        return modelPoint(profile.jawY(), profile.jawZ(), getDeathRollAngle());
    }

    /** Distance from the rotation pivot to the head. */
    public double pivotToHead() {
        SwimProfile profile = getSwimProfile();
        if (profile.hasNeckLift()) {
            return headPosition().distanceTo(pivotPosition());
        }
        // The head tip lies at a lower model Z than the pivot, as headReach negating headTipZ
        // shows, so this difference is a positive distance.
        return (profile.rootPivotZ - profile.headTipZ) * modelToWorld();
    }

    /** Forward reach of the head from the model origin, in blocks. */
    public double headReach() {
        return -getSwimProfile().headTipZ * modelToWorld();
    }

    /** Body height derived from the model's root pivot. */
    private double bodyHeight() {
        // Twice the root pivot's height above the model base.
        return getSwimProfile().rootPivotY * modelToWorld() * 2.0;
    }

    /** How deep a swimmer of this size cruises below the surface. */
    public double surfaceCruiseDepth() {
        return Math.max(getBbHeight(), bodyHeight()) + 0.1;
    }

    /** The middle of an entity's bounding box height. */
    public static Vec3 centreOf(Entity entity) {
        return entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
    }

    /**
     * Wires up the hunting setup shared by every predatory creature:
     * <ul>
     *   <li>the {@link PanthalassaHuntGoal};</li>
     *   <li>optionally a {@link HurtByTargetGoal}, so the creature fights back against attackers worth fighting;</li>
     *   <li>a {@link NearestAttackableTargetGoal} driven by the species' {@link PreyRules}
     *       (skipped for species with no diet).</li>
     * </ul>
     */
    protected void addHuntingGoals(PanthalassaHuntGoal.Settings settings, boolean fightsBack) {
        this.goalSelector.addGoal(3, new PanthalassaHuntGoal(this, settings));

        if (fightsBack) {
            // Priority 1 runs ahead of prey selection at 2, so retaliation wins over hunting.
            this.targetSelector.addGoal(1, new HurtByTargetGoal(this) {
                @Override
                public boolean canUse() {
                    return super.canUse() && worthFighting(PanthalassaCreature.this.getLastHurtByMob());
                }
            });
        }

        if (preyRules() != null) {
            // Arguments: scan on average once every 20 ticks, target must be visible, no
            // reachability check. canReach inside wantsToHunt stands in for reach.
            this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                    this, LivingEntity.class, 20, true, false, this::wantsToHunt));
        }
    }

    /** Only fights back against attackers at most 1.5 times its own size. */
    private boolean worthFighting(@Nullable LivingEntity attacker) {
        // A null attacker passes. A creature 4 blocks long fights back against anything up to 6.
        return attacker == null || bodySize(attacker) <= bodySize(this) * 1.5;
    }

    private static double bodySize(LivingEntity entity) {
        if (entity instanceof PanthalassaCreature creature) {
            return creature.getSwimProfile().bodyLength(creature.getScale());
        }
        // Creatures are measured by scaled body length, everything else by the larger bounding-box
        // side.
        return Math.max(entity.getBbWidth(), entity.getBbHeight());
    }

    /** Locks onto a target without checking the prey rules. */
    public void pinTarget(LivingEntity target) {
        this.pinnedTarget = target;
        setTarget(target);
    }

    /** Whether this creature would pick the entity as a target. */
    public boolean wantsToHunt(LivingEntity entity) {
        // While a pinned target lives, nothing else is picked.
        if (this.pinnedTarget != null && this.pinnedTarget.isAlive() && !this.pinnedTarget.isRemoved()) {
            return false;
        }
        // abandonedUntil is compared against tickCount, so it is a tick deadline, not a duration.
        if (entity.getId() == this.abandonedTargetId && this.tickCount < this.abandonedUntil) {
            return false;
        }
        PreyRules rules = preyRules();
        if (rules == null || entity == this || entity.getType() == this.getType() || !canReach(entity)) {
            return false;
        }
        // A creature that isn't hungry only goes after threats.
        if (!isHungry() && !rules.isThreat(entity)) {
            return false;
        }
        // Players return here, before the prey and pack checks, so those never apply to them.
        if (entity instanceof Player) {
            return rules.huntsPlayers() && this.level().getDifficulty() != Difficulty.PEACEFUL;
        }
        if (!rules.isPrey(entity)) {
            return false;
        }
        // packSize counts this creature, so a pack of 3 needs two others within range.
        return !rules.needsPack(entity) || packSize() >= PACK_SIZE;
    }

    /** Why this target was taken, for display. */
    public String targetReason(LivingEntity target) {
        if (target == this.pinnedTarget) {
            return "pinned";
        }
        if (target == this.getLastHurtByMob()) {
            return "fighting back";
        }
        PreyRules rules = preyRules();
        if (rules != null && rules.isThreat(target)) {
            return "threat";
        }
        return "food";
    }

    /**
     * Whether this creature, while in water, can reach the entity: in water,
     * riding something in water, at the surface for passengers, breachers and
     * stalkers, or at a water edge for water-edge attackers.
     */
    public boolean canReach(LivingEntity entity) {
        if (!entity.isAlive() || !isInWater()) {
            return false;
        }
        Entity base = entity.getRootVehicle();
        return entity.isInWater()
                || base.isInWater()
                || entity.isPassenger() && isAtWaterSurface(entity)
                || (canBreach() || canStalk()) && isAtWaterSurface(entity)
                || canWaterEdgeAttack() && isWaterEdgeAttackReady() && (waterEdgeNear(entity, null) != null);
    }

    /**
     * Restores a living pinned target, and drops a target that has stayed out
     * of reach for more than 100 ticks while the creature is idle.
     */
    private void dropUnreachableTarget() {
        // Dead or removed pins are forgotten, letting wantsToHunt pick freely again.
        if (this.pinnedTarget != null && !this.pinnedTarget.isAlive() || this.pinnedTarget != null && this.pinnedTarget.isRemoved()) {
            this.pinnedTarget = null;
        }
        // The pin is not restored while carrying prey.
        if (this.pinnedTarget != null && getTarget() == null && !isVehicle()) {
            setTarget(this.pinnedTarget);
        }

        LivingEntity target = getTarget();
        // Pinned targets and attackers are kept whatever their reach.
        boolean keep = target == null || target == this.pinnedTarget || target == getLastHurtByMob() || canReach(target);
        if (keep || getAttackState() != STATE_NONE || isVehicle()) {
            this.unreachableTicks = 0;
            return;
        }
        // The target is dropped on the 101st consecutive unreachable idle tick. Any reachable,
        // attacking or carrying tick resets the count.
        if (++this.unreachableTicks > 100) {
            this.unreachableTicks = 0;
            setTarget(null);
        }
    }

    /**
     * Samples the target's position each tick into a ring buffer. A mounted
     * target is sampled through its vehicle. The buffer resets when the
     * target changes.
     */
    private void trackTargetMovement() {
        LivingEntity target = getTarget();
        // Only the immediate vehicle is used here, whereas canReach looks at the root vehicle.
        Entity base = target == null ? null : target.getVehicle() != null ? target.getVehicle() : target;
        // Compared by identity, so a different target, or the same target changing mounts,
        // restarts the trail. Stale positions are never mixed into a new track.
        if (base != this.trackedTarget) {
            this.trackedTarget = base;
            this.targetTrailIndex = 0;
            this.targetTrailCount = 0;
        }
        if (base == null) {
            return;
        }
        this.targetTrail[this.targetTrailIndex] = base.position();
        this.targetTrailIndex = (this.targetTrailIndex + 1) % this.targetTrail.length;
        this.targetTrailCount = Math.min(this.targetTrailCount + 1, this.targetTrail.length);
    }

    /**
     * Average horizontal velocity of the target over the sampled positions,
     * in blocks per tick.
     */
    public Vec3 targetVelocity() {
        if (this.targetTrailCount < 2) {
            return Vec3.ZERO;
        }
        int length = this.targetTrail.length;
        // floorMod keeps the index in range when targetTrailIndex is 0. The newest sample sits one
        // slot behind the write index, and the oldest sits targetTrailCount slots behind it.
        Vec3 newest = this.targetTrail[Math.floorMod(this.targetTrailIndex - 1, length)];
        Vec3 oldest = this.targetTrail[Math.floorMod(this.targetTrailIndex - this.targetTrailCount, length)];
        Vec3 moved = newest.subtract(oldest);
        // Divided by the number of intervals, not samples. With ten samples and 4.5 blocks of
        // horizontal travel, the velocity is 4.5 / 9 = 0.5 blocks per tick. Vertical motion is
        // ignored.
        return new Vec3(moved.x, 0.0, moved.z).scale(1.0 / (this.targetTrailCount - 1));
    }

    /**
     * True once enough samples exist and the target moves slower than asked.
     * {@code false} while the trail refills after a retarget.
     */
    public boolean isTargetSlowerThan(double blocksPerTick) {
        // Five samples means four tick intervals. Both this and isTargetFasterThan are false until
        // then, so neither test can be used to infer the other during a refill.
        return this.targetTrailCount >= MIN_TARGET_SAMPLES && targetVelocity().length() < blocksPerTick;
    }

    public boolean isTargetFasterThan(double blocksPerTick) {
        return this.targetTrailCount >= MIN_TARGET_SAMPLES && targetVelocity().length() >= blocksPerTick;
    }

    /**
     * Gives up on a target and ignores it for the given number of ticks,
     * clearing it as pinned and current target.
     */
    public void abandonTarget(LivingEntity target, int ticks) {
        this.abandonedTargetId = target.getId();
        this.abandonedUntil = this.tickCount + ticks;
        if (this.pinnedTarget == target) {
            this.pinnedTarget = null;
        }
        if (getTarget() == target) {
            setTarget(null);
        }
    }

    // -------------------------------------------------------------------------
    // Hunger
    // -------------------------------------------------------------------------

    /** Hungry once the time since the last meal has run out. */
    public boolean isHungry() {
        // Hungry at 0. Meals set the counter and customServerAiStep counts it down.
        return this.hungerTicks <= 0;
    }

    public int getHungerTicks() {
        return this.hungerTicks;
    }

    /** Killing prey that isn't a threat counts as a meal; the target is cleared either way. */
    public void onPreyKilled(LivingEntity prey) {
        PreyRules rules = preyRules();
        // A species with no diet counts every kill as a meal.
        if (rules == null || !rules.isThreat(prey)) {
            this.hungerTicks = hungerAfterMealTicks();
        }
        setTarget(null);
    }

    // -------------------------------------------------------------------------
    // Pack hunting
    // -------------------------------------------------------------------------

    private List<PanthalassaCreature> nearbyOfSameKind(double radius) {
        return this.level().getEntitiesOfClass(PanthalassaCreature.class,
                this.getBoundingBox().inflate(radius), other -> other != this && other.getType() == this.getType() && other.isAlive());
    }

    private int packSize() {
        return 1 + nearbyOfSameKind(PACK_RADIUS).size();
    }

    /**
     * Pulls idle same-species companions onto a target - only for prey that
     * needs a pack.
     */
    public void alertPack(@Nullable LivingEntity target) {
        PreyRules rules = preyRules();
        if (target == null || rules == null || !rules.needsPack(target)) {
            return;
        }
        for (PanthalassaCreature other : nearbyOfSameKind(PACK_RADIUS)) {
            // Only idle companions join. Ones with their own target keep it.
            if (other.getTarget() == null) {
                other.setTarget(target);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Shared attack-state machine. Subclasses gate their abilities on the
    // way *into* a state; everything below is the common vocabulary.
    // -------------------------------------------------------------------------

    public byte getAttackState() {
        return this.entityData.get(ATTACK_STATE);
    }

    public void setAttackState(byte state) {
        this.entityData.set(ATTACK_STATE, state);
    }

    public boolean isBreaching() {
        byte state = getAttackState();
        return state == STATE_BREACHING || state == STATE_BREACHING_JAWS_OPEN;
    }

    /** Breaching with the jaws open. */
    public boolean isBreachJawsOpen() {
        return getAttackState() == STATE_BREACHING_JAWS_OPEN;
    }

    public boolean isGrabbing() {
        return getAttackState() == STATE_GRABBING;
    }

    public boolean isWaterEdgeHauling() {
        return getAttackState() == STATE_WATER_EDGE_HAUL;
    }

    public boolean isWallRunning() {
        return getAttackState() == STATE_WALL_RUN;
    }

    public boolean isBreachReady() {
        return this.breachCooldown <= 0;
    }

    public boolean isGrabReady() {
        return this.grabCooldown <= 0;
    }

    public boolean isWaterEdgeAttackReady() {
        return this.waterEdgeAttackCooldown <= 0;
    }

    public void startBreachCooldown(int ticks) {
        this.breachCooldown = ticks;
    }

    public void startGrabCooldown(int ticks) {
        this.grabCooldown = ticks;
    }

    public void startWaterEdgeAttackCooldown(int ticks) {
        this.waterEdgeAttackCooldown = ticks;
    }

    /** Clears every cooldown, the stalk and abandon memory, and hunger. */
    public void resetAttackCooldowns() {
        this.stalkedTargetId = -1;
        // Clearing the ids is enough; the old deadlines no longer match any entity. Hunger 0 makes
        // the creature hungry at once.
        this.abandonedTargetId = -1;
        this.breachCooldown = 0;
        this.grabCooldown = 0;
        this.waterEdgeAttackCooldown = 0;
        this.hungerTicks = 0;
    }

    // -------------------------------------------------------------------------
    // Death roll, head shake and neck lift, synced to clients.
    // -------------------------------------------------------------------------

    public float getDeathRollAngle() {
        return this.entityData.get(DEATH_ROLL_ANGLE);
    }

    public void setDeathRollAngle(float degrees) {
        this.entityData.set(DEATH_ROLL_ANGLE, degrees);
    }

    /** Head shake in degrees. */
    public float getHeadShake() {
        return this.entityData.get(HEAD_SHAKE);
    }

    public void setHeadShake(float degrees) {
        this.entityData.set(HEAD_SHAKE, degrees);
    }

    /** Current neck lift in degrees. */
    public float getNeckLift() {
        return this.entityData.get(NECK_LIFT);
    }

    /** Sets where the lift is heading and how fast it gets there, per tick. */
    public void setNeckLiftTarget(float target, float ratePerTick) {
        this.neckLiftTarget = target;
        this.neckLiftRate = ratePerTick;
    }

    /** Eases the synced lift towards its target, for species that have a neck lift. */
    private void tickNeckLift() {
        if (!getSwimProfile().hasNeckLift()) {
            return;
        }
        float lift = getNeckLift();
        float next = SwimMath.approach(lift, this.neckLiftTarget, this.neckLiftRate);
        // Only written when it moves, so an unchanged lift is not resynced.
        if (next != lift) {
            this.entityData.set(NECK_LIFT, next);
        }
    }

    /** Drops anything held; {@link #isHoldingPrey} reads false while this runs. */
    public void releasePrey() {
        this.releasingPrey = true;
        ejectPassengers();
        this.releasingPrey = false;
    }

    // -------------------------------------------------------------------------
    // Prey. A held animal is a passenger.
    // -------------------------------------------------------------------------

    public boolean isHoldingPrey() {
        // A passenger only counts as prey in a grab, breach or edge-haul state.
        return (isGrabbing() || isBreaching() || isWaterEdgeHauling()) && !this.releasingPrey && isVehicle();
    }

    /** Passengers never control the creature. */
    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        // Null means held prey can never steer the creature.
        return null;
    }

    /** Hangs the prey from the grip point. */
    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction callback) {
        if (hasPassenger(passenger)) {
            Vec3 feet = heldPreyFeet(passenger);
            callback.accept(passenger, feet.x, feet.y, feet.z);
        }
    }

    /** A released passenger is left where it was held. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Released prey is dropped at the held position, blend included.
        return heldPreyFeet(passenger);
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    /**
     * World position of a passenger's feet for the current grip: a breach holds
     * its prey at the profile's breach hold point, otherwise it hangs from the
     * jaw. Right after a grab the prey is blended in from where it was taken.
     */
    private Vec3 heldPreyFeet(Entity passenger) {
        SwimProfile profile = getSwimProfile();
        Vec3 grip = isBreaching()
                ? modelPoint(profile.breachHoldY(), profile.breachHoldZ(), 0.0f)
                : jawPosition();
        // Lowers by half the passenger's height so the middle of its body, not its feet, sits on
        // the grip point.
        Vec3 feet = grip.subtract(0.0, passenger.getBbHeight() * 0.5, 0.0);
        if (this.gripBlendTicks > 0) {
            // Quadratic ease. With 6 blend ticks, the offset applies in full on the grab tick, at
            // a quarter at 3 ticks left, and at 1/36 at 1 tick left. It is gone once tick() has
            // counted down to 0.
            float left = this.gripBlendTicks / (float) GRIP_BLEND_TICKS;
            feet = feet.add(this.gripOffset.scale(left * left));
        }
        return feet;
    }

    @Override
    protected void addPassenger(Entity passenger) {
        // Record the offset from the grip point before attaching, then blend it away.
        this.gripBlendTicks = 0;
        this.gripOffset = passenger.position().subtract(heldPreyFeet(passenger));
        // Set only after the offset is measured. tick() counts it down to 0 over GRIP_BLEND_TICKS
        // ticks.
        this.gripBlendTicks = GRIP_BLEND_TICKS;
        super.addPassenger(passenger);
    }

    // -------------------------------------------------------------------------
    // Surface stalking: wait below, then rise under prey at the surface.
    // -------------------------------------------------------------------------

    /** The fastest prey, in blocks per tick, that still gets stalked. */
    public double maxStalkPreySpeed() {
        return 0.1;
    }

    /**
     * Whether the stalk routine should start: the species stalks, the target is
     * at the surface and not recently stalked, it is moving slowly enough, a
     * breach is ready if the species breaches, and the water is deep and open
     * enough around it.
     */
    public boolean needsToStalk(LivingEntity target) {
        if (!canStalk() || hasStalked(target) || !isAtWaterSurface(target)) {
            return false;
        }
        // The speed check only applies to the current target, since the trail only tracks that
        // one. Other candidates skip it.
        if (target == getTarget() && !isTargetSlowerThan(maxStalkPreySpeed())) {
            return false;
        }
        if (canBreach() && !isBreachReady()) {
            return false;
        }
        // Stalk only when there are at least MIN_STALK_DEPTH blocks of water below the prey.
        Entity base = target.getVehicle() != null ? target.getVehicle() : target;
        Double surface = waterSurfaceAt(level(), base.getX(), base.getY() - 0.3, base.getZ());
        if (surface == null) {
            return false;
        }
        int depth = 0;
        // Counts water blocks down from just under the surface, stopping at MIN_STALK_DEPTH. So
        // this proves a minimum depth, not the full depth.
        BlockPos.MutableBlockPos pos = BlockPos.containing(
                        base.getX(), surface - 0.5, base.getZ())
                .mutable();

        while (depth < MIN_STALK_DEPTH && level().getFluidState(pos).is(FluidTags.WATER)) {
            depth++;
            pos.move(0, -1, 0);
        }
        return depth >= MIN_STALK_DEPTH && stalkCircleOpen(base, surface);
    }

    private boolean hasStalked(LivingEntity target) {
        return target.getId() == this.stalkedTargetId && this.tickCount < this.stalkedUntil;
    }

    public void markStalked(LivingEntity target) {
        this.stalkedTargetId = target.getId();
        this.stalkedUntil = this.tickCount + STALK_MEMORY_TICKS;
    }

    /**
     * Whether twelve points on a circle of {@link #stalkRadius} around the prey
     * are all water at stalking depth.
     */
    private boolean stalkCircleOpen(Entity centre, double surface) {
        double radius = stalkRadius();
        // With the default finDepth of 3, the ring is sampled 2.5 blocks below the surface.
        double y = surface - finDepth() + 0.5;
        for (int i = 0; i < 12; i++) {
            // Twelve points, 30 degrees apart.
            double a = i * Math.PI / 6.0;
            BlockPos p = BlockPos.containing(
                    centre.getX() + Math.cos(a) * radius, y, centre.getZ() + Math.sin(a) * radius);
            if (!level().getFluidState(p).is(FluidTags.WATER)) {
                return false;
            }
        }
        return true;
    }

    /** Radius of the stalk circle around the prey, growing with body length. */
    public double stalkRadius() {
        // A body 10 long gives an 11-block radius. Bodies under about 4.4 blocks get the 6-block
        // floor.
        return Math.max(6.0, getSwimProfile().bodyLength(getScale()) * 0.9 + 2.0);
    }

    // -------------------------------------------------------------------------
    // Fright: a hurt creature scatters its school.
    // -------------------------------------------------------------------------

    public boolean isFleeing() {
        return this.tickCount < this.fleeUntil;
    }

    public int fleeTicksLeft() {
        return Math.max(0, this.fleeUntil - this.tickCount);
    }

    /**
     * Where the threat is. Follows a living threat within 32 blocks, otherwise
     * keeps its last known position.
     */
    @Nullable
    public Vec3 getFleeThreat() {
        if (this.fleeThreat != null) {
            // Beyond 32 blocks, or after the threat dies, the last known position is kept and no
            // longer updated.
            if (!this.fleeThreat.isAlive() || this.fleeThreat.distanceTo(this) >= 32.0f) {
                this.fleeThreat = null;
            } else {
                this.fleeThreatPos = this.fleeThreat.position();
            }
        }
        return this.fleeThreatPos;
    }

    private void startFleeing(@Nullable Entity threat, Vec3 threatPos) {
        if (!speciesFlees()) {
            return;
        }
        this.fleeThreat = threat;
        this.fleeThreatPos = threatPos;
        // Fright lasts 80 ticks. A new scare restarts the full 80 rather than adding to it.
        this.fleeUntil = this.tickCount + 80;
    }

    /** Starts fleeing, together with every same-kind creature nearby. */
    public void scatter(@Nullable Entity threat, Vec3 threatPos) {
        startFleeing(threat, threatPos);
        // Each school member only reacts if its own species flees. The range is a box 12 blocks
        // out on each side.
        for (PanthalassaCreature other : nearbyOfSameKind(12.0)) {
            other.startFleeing(threat, threatPos);
        }
    }

    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && !this.level().isClientSide && speciesFlees()) {
            // The owner, such as a shooter, is preferred over the direct source, such as its
            // projectile.
            Entity attacker = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
            Vec3 from = attacker != null ? attacker.position() : source.getSourcePosition();
            // Damage with neither an entity nor a position causes no scatter.
            if (from != null) {
                scatter(attacker, from);
            }
        }
        return hurt;
    }

    @Override
    protected void customServerAiStep() {
        // Order matters: stale targets are dropped before the trail samples, so the trail never
        // records a target that is cleared this tick.
        super.customServerAiStep();
        if (this.hungerTicks > 0) {
            this.hungerTicks--;
        }
        if (this.breachCooldown > 0) {
            this.breachCooldown--;
        }
        if (this.grabCooldown > 0) {
            this.grabCooldown--;
        }
        if (this.waterEdgeAttackCooldown > 0) {
            this.waterEdgeAttackCooldown--;
        }
        tickNeckLift();
        dropUnreachableTarget();
        trackTargetMovement();

        // Water, or a breach in the air, refills air and clears crawl state. The early return
        // skips all land handling.
        if (isInWater() || isBreaching()) {
            this.landAir = landAirTicks();
            this.waterTarget = null;
            this.flopCooldown = 0;
            return;
        }

        // On land: stop navigating, run out of air if water-breathing, then crawl or flop.
        this.getNavigation().stop();
        if (!breathesAir()) {
            // Seeded on the first land tick only, so air keeps counting down across consecutive
            // land ticks.
            if (this.landAir == Integer.MIN_VALUE) {
                this.landAir = landAirTicks();
            }
            // Air runs down to -20, then the creature takes 2 damage and air restarts at 0. With
            // 140 ticks of air, the first hit lands after 160 ticks on land, then one every 20
            // ticks. Air is refilled in full on any tick spent in water or breaching.
            if (--this.landAir <= -20) {
                this.landAir = 0;
                // Dry-out damage goes through hurt, so a fleeing species also scatters its school.
                hurt(damageSources().dryOut(), 2.0f);
            }
        }
        if (crawlsOnLand()) {
            crawlTowardsWater();
        } else {
            flop();
        }
    }

    /** Whether a stranded creature crawls back to the water instead of flopping. */
    public boolean crawlsOnLand() {
        return speciesReturnsToWater();
    }

    public boolean breathesAir() {
        return speciesAmphibious();
    }

    private int landAirTicks() {
        return speciesReturnsToWater() ? 300 : 140;
    }

    /** Air left out of water, in ticks. */
    public int getLandAir() {
        return this.landAir;
    }

    /**
     * Stride strength on land: always 1 for air breathers, otherwise a pulse
     * repeating every 30 ticks.
     */
    public float landStride() {
        if (breathesAir()) {
            return 1.0f;
        }
        // The sine repeats every 30 ticks. Squaring the positive half gives 15 ticks of pulse and
        // 15 of rest, peaking at 1.
        float s = Mth.sin(this.tickCount * Mth.TWO_PI / 30.0f);
        return s > 0.0f ? s * s : 0.0f;
    }

    /** A random hop and turn now and then while stranded on the ground. */
    private void flop() {
        if (!onGround()) {
            return;
        }
        if (this.flopCooldown > 0) {
            this.flopCooldown--;
            return;
        }
        // Larger bodies hop lower and less often.
        float size = Math.max(1.0f, (float) getSwimProfile().bodyLength(getScale()));
        double up = 0.4 / Math.sqrt(size);
        double side = 0.12 / Math.sqrt(size);
        setDeltaMovement(getDeltaMovement().add(
                (this.random.nextDouble() * 2.0 - 1.0) * side, up,
                (this.random.nextDouble() * 2.0 - 1.0) * side));
        // Each flop turns up to 70 degrees either way.
        float yaw = getYRot() + (this.random.nextFloat() * 2.0f - 1.0f) * 70.0f;
        setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
        // Marked airborne with an impulse so the hop is sent to clients straight away.
        setOnGround(false);
        this.hasImpulse = true;
        this.flopCooldown = (int) (8.0f + size * 6.0f) + this.random.nextInt(15);
    }

    /** Crawl towards the nearest deep water. */
    private void crawlTowardsWater() {
        if (this.waterSearchCooldown > 0) {
            this.waterSearchCooldown--;
        }
        // A lost or dried-up target is replaced at most once every 40 ticks. The old one stays
        // until then.
        if ((this.waterTarget == null || !isDeepWater(this.waterTarget)) && this.waterSearchCooldown <= 0) {
            this.waterTarget = findDeepWater();
            this.waterSearchCooldown = 40;
        }
        if (this.waterTarget != null) {
            getMoveControl().setWantedPosition(
                    this.waterTarget.getX() + 0.5, this.waterTarget.getY(), this.waterTarget.getZ() + 0.5, 1.0);
        }
    }

    /** Searches the perimeter of expanding squares, so the nearest water is found first. */
    @Nullable
    private BlockPos findDeepWater() {
        BlockPos origin = this.blockPosition();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Worst case is 20 rings of 8r columns, each 7 blocks high. This search runs at most once
        // every 40 ticks.
        for (int r = 1; r <= 20; r++) {
            BlockPos best = null;
            double bestDistance = Double.MAX_VALUE;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only the ring's perimeter is scanned, and rings are square, so "nearest" is
                    // by ring, not straight distance. A corner hit on ring 3, about 4.2 blocks
                    // away, wins over an edge hit on ring 4 at 4 blocks. Within one ring, the
                    // closest candidate by 3D distance wins.
                    if (Math.abs(dx) != r && Math.abs(dz) != r) {
                        continue;
                    }
                    // Searches from 4 blocks below to 2 above the creature's feet.
                    for (int dy = -4; dy <= 2; dy++) {
                        pos.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                        double d = pos.distSqr(origin);
                        if (d < bestDistance && isDeepWater(pos)) {
                            bestDistance = d;
                            best = pos.immutable();
                        }
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    /** Water here and in the block below. */
    private boolean isDeepWater(BlockPos pos) {
        return level().getFluidState(pos).is(FluidTags.WATER)
                && level().getFluidState(pos.below()).is(FluidTags.WATER);
    }

    /**
     * Whether an entity is at the water surface: water just below its mount
     * (or itself), and no water at the top of its body.
     */
    public static boolean isAtWaterSurface(Entity entity) {
        // Water is tested under the mount, if any, while the dry head test uses the rider's own
        // height.
        Entity base = entity.getVehicle() != null ? entity.getVehicle() : entity;
        BlockPos below = BlockPos.containing(
                base.getX(), base.getY() - 0.3, base.getZ());
        BlockPos top = BlockPos.containing(
                entity.getX(), entity.getY() + entity.getBbHeight(), entity.getZ());
        return base.level().getFluidState(below).is(FluidTags.WATER)
                && !base.level().getFluidState(top).is(FluidTags.WATER);
    }

    /**
     * The Y of the water surface above a position, searching up to 64 blocks,
     * or null if the position is not in water.
     */
    @Nullable
    public static Double waterSurfaceAt(Level level, double x, double y, double z) {
        BlockPos.MutableBlockPos pos = BlockPos.containing(x, y, z).mutable();
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return null;
        }
        // Stops after 64 blocks. Deeper columns report a surface 65 blocks above the start. The
        // result is the top face of the highest water block.
        for (int i = 0; i < 64 && level.getFluidState(pos.above()).is(FluidTags.WATER); i++) {
            pos.move(0, 1, 0);
        }
        return (double) (pos.getY() + 1);
    }

    /** Whether no colliding block lies between two points. */
    public static boolean clearPath(Level level, Vec3 from, Vec3 to, Entity context) {
        ClipContext clip = new ClipContext(
                from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, context);
        return level.clip(clip).getType() == HitResult.Type.MISS;
    }
    /**
     * Finds a water block near a target on land from which a strike can reach
     * it: head out of the water, with a clear line to the target's eyes.
     * Prefers spots close to the target, and to {@code approachFrom} if given.
     */
    @Nullable
    public static BlockPos waterEdgeNear(LivingEntity entity, @Nullable Vec3 approachFrom) {
        Entity base = entity.getRootVehicle();
        // A target in the water is never an edge target.
        if (entity.isInWater() || base.isInWater() || base instanceof PanthalassaCreature) {
            return null;
        }
        Level level = entity.level();
        BlockPos feet = base.blockPosition();
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Scans an 11 by 11 area, 2 blocks down to level with the target's feet: 363 positions.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                for (int dy = -2; dy <= 0; dy++) {
                    pos.set(feet.getX() + dx, feet.getY() + dy, feet.getZ() + dz);
                    if (!isStrikeSpot(level, pos)) {
                        continue;
                    }
                    // 1.1 above the block's base is just above the water's top face, where the
                    // head surfaces.
                    Vec3 head = new Vec3(pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5);
                    if (!clearPath(level, head, entity.getEyePosition(), entity)) {
                        continue;
                    }
                    double score = pos.distSqr(feet);
                    if (approachFrom != null) {
                        // Approach distance is weighted at 0.05, so nearness to the target
                        // dominates.
                        score += 0.05 * approachFrom.distanceToSqr(Vec3.atCenterOf(pos));
                    }
                    if (score < bestScore) {
                        bestScore = score;
                        best = pos.immutable();
                    }
                }
            }
        }
        return best;
    }

    /** A water block with water below it, and no water and nothing solid above it. */
    private static boolean isStrikeSpot(Level level, BlockPos pos) {
        BlockPos above = pos.above();
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return false;
        }
        if (level.getFluidState(above).is(FluidTags.WATER)) {
            return false;
        }
        if (!level.getBlockState(above).getCollisionShape(level, above).isEmpty()) {
            // Any collision shape above the water counts, not just full blocks.
            return false; // low ceiling over the snout position
        }
        return level.getFluidState(pos.below()).is(FluidTags.WATER);
    }

    // -------------------------------------------------------------------------
    // Textures
    // -------------------------------------------------------------------------

    /** The entity type's registry path, used for asset folders and names. */
    public String creatureId() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath();
    }

    /**
     * Texture file names, one per skin variant, picked at random on spawn. By
     * default a single texture named after the creature.
     */
    protected String[] textureVariants() {
        return new String[]{creatureId()};
    }

    public int getTextureVariant() {
        return this.entityData.get(TEXTURE_VARIANT);
    }

    public void setTextureVariant(int variant) {
        // With a single variant, this always stores 0.
        this.entityData.set(TEXTURE_VARIANT, Mth.clamp(variant, 0, textureVariants().length - 1));
    }

    public ResourceLocation getTextureLocation() {
        // Built once, so textureVariants must return the same names for the life of the instance.
        if (this.textureLocations == null) {
            String[] names = textureVariants();
            this.textureLocations = new ResourceLocation[names.length];
            for (int i = 0; i < names.length; i++) {
                this.textureLocations[i] = ResourceLocation.fromNamespaceAndPath(Panthalassa.MODID,
                        "textures/creature/" + creatureId() + "/" + names[i] + ".png");
            }
        }
        return this.textureLocations[Mth.clamp(getTextureVariant(), 0, this.textureLocations.length - 1)];
    }

    // -------------------------------------------------------------------------
    // Animations
    // -------------------------------------------------------------------------

    public ResourceLocation getGeoLocation() {
        if (this.geoLocation == null) {
            this.geoLocation = ResourceLocation.fromNamespaceAndPath(Panthalassa.MODID,
                    "geo/creature/" + creatureId() + "/" + creatureId() + ".geo.json");
        }
        return this.geoLocation;
    }

    public ResourceLocation getAnimationLocation() {
        if (this.animationLocation == null) {
            this.animationLocation = ResourceLocation.fromNamespaceAndPath(Panthalassa.MODID,
                    "animations/creature/" + creatureId() + "/" + creatureId() + ".animation.json");
        }
        return this.animationLocation;
    }

    /** Null for species without a swim animation. */
    @Nullable
    protected RawAnimation swimAnimation() {
        return null;
    }

    /** The looping animation played out of the water. */
    protected RawAnimation landAnimation() {
        if (this.landAnimation == null) {
            this.landAnimation = RawAnimation.begin().thenLoop(landAnimationName());
        }
        return this.landAnimation;
    }

    public String landAnimationName() {
        return "animation." + creatureId() + ".beached";
    }

    public boolean hasSwimAnimation() {
        return swimAnimation() != null;
    }

    /** Every action animation name this species defines, skipping the ones it lacks. */
    public List<String> actionAnimationNames() {
        List<String> names = new ArrayList<>();
        for (String name : new String[]{
                attackAnimationName(), breachAnimationName(),
                grabHoldAnimationName(), grabStrikeAnimationName(),
                jawOpenAnimationName(), jawHoldAnimationName()}) {
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }

    // Every creature has an attack animation by default, under the conventional name.
    @Nullable
    protected String attackAnimationName() {
        return "animation." + creatureId() + ".attack";
    }

    @Nullable
    protected String breachAnimationName() {
        return null;
    }

    @Nullable
    protected String grabHoldAnimationName() {
        return null;
    }

    @Nullable
    protected String grabStrikeAnimationName() {
        return null;
    }

    @Nullable
    protected String jawOpenAnimationName() {
        return null;
    }

    @Nullable
    protected String jawHoldAnimationName() {
        return null;
    }

    public void triggerAttackAnimation() {
        if (attackAnimationName() != null) {
            triggerAnim(ATTACK_CONTROLLER, ATTACK_ANIMATION);
        }
    }

    public void triggerGrabAnimation() {
        // The grab controller only exists when the species has a grab strike animation.
        if (grabStrikeAnimationName() != null) {
            triggerAnim(GRAB_CONTROLLER, GRAB_ANIMATION);
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        AnimationController<PanthalassaCreature> locomotion = new PanthalassaAnimationController<>(
                this, LOCOMOTION_CONTROLLER, 5, this::locomotionAnimationController);
        locomotion.setAnimationSpeedHandler(PanthalassaCreature::getAnimationSpeed);
        controllers.add(locomotion);

        String attack = attackAnimationName();
        String grab = grabStrikeAnimationName();
        if (attack != null) {
            AnimationController<PanthalassaCreature> attackController =
                    new AnimationController<>(this, ATTACK_CONTROLLER, 3, state -> PlayState.STOP);
            attackController.triggerableAnim(ATTACK_ANIMATION,
                    RawAnimation.begin().then(attack, Animation.LoopType.PLAY_ONCE));
            // Per-species playback speed for the bite.
            attackController.setAnimationSpeed(BiteTiming.animationSpeed(creatureId()));
            controllers.add(attackController);
        }
        if (grab != null) {
            AnimationController<PanthalassaCreature> grabController =
                    new AnimationController<>(this, GRAB_CONTROLLER, 3, state -> PlayState.STOP);
            grabController.triggerableAnim(GRAB_ANIMATION,
                    RawAnimation.begin().then(grab, Animation.LoopType.PLAY_ONCE));
            controllers.add(grabController);
        }
        // The jaw-open and jaw-hold loops run on their own controller, on top of locomotion.
        if (jawOpenAnimationName() != null || jawHoldAnimationName() != null) {
            controllers.add(new AnimationController<>(this, "controllerJaw", 5, this::jawAnimationController));
        }
    }

    /**
     * Loops the jaw-open animation while breaching with the jaws open (when there
     * is no dedicated breach animation), and the jaw-hold animation while holding
     * prey in a grab or edge haul. Stopped otherwise.
     */
    private PlayState jawAnimationController(AnimationState<PanthalassaCreature> event) {
        // A species with its own breach animation plays it on locomotion instead, so the jaw loop
        // is skipped.
        if (isBreachJawsOpen() && jawOpenAnimationName() != null && breachAnimationName() == null) {
            if (this.jawOpenLoop == null) {
                this.jawOpenLoop = RawAnimation.begin().thenLoop(jawOpenAnimationName());
            }
            return event.setAndContinue(this.jawOpenLoop);
        }
        if ((isWaterEdgeHauling() || isGrabbing()) && isVehicle() && jawHoldAnimationName() != null) {
            if (this.jawHoldLoop == null) {
                this.jawHoldLoop = RawAnimation.begin().thenLoop(jawHoldAnimationName());
            }
            return event.setAndContinue(this.jawHoldLoop);
        }
        return PlayState.STOP;
    }

    /**
     * Locomotion playback speed from the client motion state, blending to 1.0
     * as the creature comes onto land. 1.0 without a motion state.
     */
    private static double getAnimationSpeed(PanthalassaCreature creature) {
        SwimMotionState motion = creature.getSwimMotion();
        // The server and uninitialised clients play at normal speed.
        if (motion == null || !motion.isInitialised()) {
            return 1.0;
        }
        float land = motion.getLandBlend(1.0f);
        // Land blend 0 uses the profile's swim speed curve; 1 plays at normal speed.
        return Mth.lerp(land, motion.getProfile().animationSpeed(motion.getBodySpeed()), 1.0f);
    }

    /**
     * Picks the locomotion animation: breach or grab-hold loops when defined,
     * otherwise the swim animation in water and the land animation out of it.
     * Stopped when there is nothing to play.
     */
    protected <E extends PanthalassaCreature> PlayState locomotionAnimationController(AnimationState<E> event) {
        PanthalassaCreature creature = event.getAnimatable();
        RawAnimation animation;
        // Order matters: jaws-open with a breach animation comes first. Any other breach falls
        // back to the swim animation, which stops when none exists.
        if (creature.isBreachJawsOpen() && creature.breachAnimationName() != null) {
            if (creature.breachLoop == null) {
                creature.breachLoop = RawAnimation.begin().thenLoop(creature.breachAnimationName());
            }
            animation = creature.breachLoop;
        } else if (creature.isBreaching()) {
            animation = swimAnimation();
        } else if (creature.isGrabbing() && creature.grabHoldAnimationName() != null) {
            if (creature.grabHoldLoop == null) {
                creature.grabHoldLoop = RawAnimation.begin().thenLoop(creature.grabHoldAnimationName());
            }
            animation = creature.grabHoldLoop;
        } else {
            // Prefer the motion state's swimming flag once it is initialised.
            SwimMotionState motion = creature.getSwimMotion();
            // Before the motion state is ready, and on the server, whether the creature is in
            // water decides instead.
            boolean swimming = motion != null && motion.isInitialised()
                    ? motion.isSwimming()
                    : creature.isInWater();
            animation = swimming ? swimAnimation() : landAnimation();
        }
        return animation == null ? PlayState.STOP : event.setAndContinue(animation);
    }
}

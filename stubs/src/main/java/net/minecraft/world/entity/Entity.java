// Stand-in for Minecraft's net.minecraft.world.entity.Entity (not the game): position and previous position,
// motion, rotations, a bounding box from the type's size, in-water from the blocks the box touches, movement
// with axis-by-axis collision, riding (dismounts post EntityMountEvent on the game bus), save and load.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id;
    protected final RandomSource random;
    protected final SynchedEntityData entityData;
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    private boolean onGround;
    public boolean horizontalCollision, verticalCollision, hasImpulse, hurtMarked, noCulling, noPhysics;
    public int tickCount;
    protected boolean wasTouchingWater;
    private boolean removed;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Client copies take their server entity's id through setId, as the spawn packet gives it.
        this.id = level.isClientSide ? 0 : ENTITY_COUNTER.incrementAndGet();
        // Seeded from the level's random, so runs repeat; the game gives each entity an unseeded
        // random.
        this.random = RandomSource.create(level.getRandom().nextLong());
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
        this.dimensions = type.getDimensions();
        setPos(0.0, 0.0, 0.0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // ---- identity
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }

    // ---- position and rotation
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public Vec3 getPosition(float partialTick) { return new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y), Mth.lerp(partialTick, zo, z)); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; this.bb = makeBoundingBox(); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        setYRot(yRot); setXRot(xRot);
        yRotO = yRot; xRotO = xRot;
    }
    /** Host /tp: leaves any vehicle, then moves; when the dismount is cancelled it stays where its vehicle holds it. */
    public void teleportTo(double x, double y, double z) {
        stopRiding();
        if (!isPassenger()) moveTo(x, y, z, yRot, xRot);
    }
    /** Host: remembers this tick's start, as the level does before each entity tick. */
    public void setOldPosAndRot() { xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }
    public void push(double dx, double dy, double dz) { setDeltaMovement(deltaMovement.add(dx, dy, dz)); hasImpulse = true; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    // ---- size
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    /**
     * Always sizes for STANDING; the game sizes for the entity's current pose.
     */
    public void refreshDimensions() { dimensions = getDimensions(Pose.STANDING); bb = makeBoundingBox(); }
    protected AABB makeBoundingBox() {
        double hw = dimensions.width() / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + dimensions.height(), z + hw);
    }
    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.height() * 0.85f; }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    public double getEyeY() { return y + getEyeHeight(); }
    public float distanceTo(Entity o) { return (float) Math.sqrt(distanceToSqr(o)); }
    public double distanceToSqr(Entity o) { return distanceToSqr(o.position()); }
    public double distanceToSqr(Vec3 p) { return position().distanceToSqr(p); }

    // ---- tick
    public void tick() { baseTick(); }
    public void baseTick() {
        // Handles only water, the void and the tick count; the game's baseTick also deals with
        // fire, lava, portals and freezing.
        updateInWaterState();
        // Far below the world's floor (y -64), as the game's void does.
        if (y < -128.0) discard();
        tickCount++;
    }
    /** In water when a water block's surface (a full block under more water, 8/9 of it at the top) reaches the box. */
    protected void updateInWaterState() { wasTouchingWater = waterHeightIn(bb.deflate(0.001)) > bb.minY; }
    /** The highest water surface among the blocks a box overlaps, or -infinity when it touches none. */
    public double waterHeightIn(AABB box) {
        double top = Double.NEGATIVE_INFINITY;
        for (int bx = Mth.floor(box.minX); bx <= Mth.floor(box.maxX); bx++)
            for (int by = Mth.floor(box.minY); by <= Mth.floor(box.maxY); by++)
                for (int bz = Mth.floor(box.minZ); bz <= Mth.floor(box.maxZ); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    FluidState fluid = level.getFluidState(pos);
                    if (!fluid.is(FluidTags.WATER)) continue;
                    double surface = by + (level.getFluidState(pos.above()).is(FluidTags.WATER) ? 1.0 : 8.0 / 9.0);
                    if (surface >= box.minY) top = Math.max(top, surface);
                }
        return top;
    }
    public boolean isInWater() { return wasTouchingWater; }
    public boolean isPushedByFluid() { return true; }
    public boolean canDrownInFluidType(FluidType type) { return true; }
    public void checkDespawn() {
    }

    // ---- movement
    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(amount);
        float s = Mth.sin(yRot * Mth.DEG_TO_RAD), c = Mth.cos(yRot * Mth.DEG_TO_RAD);
        setDeltaMovement(deltaMovement.add(v.x * c - v.z * s, v.y, v.z * c + v.x * s));
    }

    /** Moves by the vector, cut short by solid blocks one axis at a time; sets the collision and on-ground flags. */
    public void move(MoverType type, Vec3 movement) {
        // No step-up, fall distance, block speed factors or inside-block effects here, all of
        // which the game's move applies.
        if (noPhysics) { setPos(x + movement.x, y + movement.y, z + movement.z); return; }
        // Only blocks are hit; the game also collides with the world border and with entities such
        // as boats.
        Vec3 allowed = collideBoundingBox(this, movement, bb, level, List.of());
        setPos(x + allowed.x, y + allowed.y, z + allowed.z);
        boolean xHit = !Mth.equal(movement.x, allowed.x), zHit = !Mth.equal(movement.z, allowed.z);
        horizontalCollision = xHit || zHit;
        verticalCollision = movement.y != allowed.y;
        onGround = verticalCollision && movement.y < 0.0;
        if (horizontalCollision || verticalCollision) {
            Vec3 v = deltaMovement;
            setDeltaMovement(xHit ? 0.0 : v.x, verticalCollision ? 0.0 : v.y, zHit ? 0.0 : v.z);
        }
    }

    /** How far a box can move along a vector before solid blocks (and the given shapes) stop it: y first, then the larger horizontal axis. */
    public static Vec3 collideBoundingBox(@Nullable Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> shapes) {
        List<AABB> solids = new ArrayList<>();
        for (VoxelShape s : level.getBlockCollisions(entity, box.expandTowards(movement))) solids.addAll(s.toAabbs());
        for (VoxelShape s : shapes) solids.addAll(s.toAabbs());
        double dx = movement.x, dy = movement.y, dz = movement.z;
        dy = clip(solids, box, 1, dy);
        box = box.move(0, dy, 0);
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst) { dz = clip(solids, box, 2, dz); box = box.move(0, 0, dz); }
        dx = clip(solids, box, 0, dx);
        box = box.move(dx, 0, 0);
        if (!zFirst) dz = clip(solids, box, 2, dz);
        return new Vec3(dx, dy, dz);
    }
    private static double clip(List<AABB> solids, AABB box, int axis, double d) {
        if (d == 0.0) return 0.0;
        for (AABB s : solids) {
            if (!overlapsOtherAxes(s, box, axis)) continue;
            double sMin = axis == 0 ? s.minX : axis == 1 ? s.minY : s.minZ, sMax = axis == 0 ? s.maxX : axis == 1 ? s.maxY : s.maxZ;
            double bMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ, bMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            if (d > 0 && bMax <= sMin + 1.0E-7) d = Math.min(d, sMin - bMax);
            else if (d < 0 && bMin >= sMax - 1.0E-7) d = Math.max(d, sMax - bMin);
        }
        return d;
    }
    private static boolean overlapsOtherAxes(AABB s, AABB b, int axis) {
        double e = 1.0E-7;
        boolean ox = axis == 0 || s.minX < b.maxX - e && s.maxX > b.minX + e;
        boolean oy = axis == 1 || s.minY < b.maxY - e && s.maxY > b.minY + e;
        boolean oz = axis == 2 || s.minZ < b.maxZ - e && s.maxZ > b.minZ + e;
        return ox && oy && oz;
    }

    // ---- damage and removal
    public boolean hurt(DamageSource source, float amount) { return false; }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { setRemoved(); }
    public void kill() { setRemoved(); }
    /** A removed entity drops its riding links without asking: there is nothing left to hold or be held. */
    protected void setRemoved() {
        removed = true;
        for (Entity p : List.copyOf(passengers)) p.vehicle = null;
        passengers.clear();
        if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; }
    }
    public boolean isSpectator() { return false; }
    public boolean isPushable() { return false; }
    public boolean blocksBuilding() { return false; }
    public void playSound(SoundEvent sound, float volume, float pitch) {
        // The stand-in has no audio and no client listening; sounds are not recorded.
    }

    // ---- riding
    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }
    /**
     * force is ignored and there is no canRide or canAddPassenger check here; unless forced, the
     * game refuses riders that those checks reject.
     */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this || vehicle.getRootVehicle() == this || removed || vehicle.isRemoved()) return false;
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true)).isCanceled()) return false;
        if (isPassenger()) stopRiding();
        if (isPassenger()) return false;
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }
    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) throw new IllegalStateException("Use startRiding to ride");
        passengers.add(passenger);
    }
    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }
    /** Leaves the vehicle unless a listener cancels the dismount; living riders land where the vehicle puts them. */
    public void stopRiding() {
        Entity v = vehicle;
        if (v == null) return;
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(this, v, level, false)).isCanceled()) return;
        vehicle = null;
        v.removePassenger(this);
        if (this instanceof LivingEntity living) {
            Vec3 at = v.getDismountLocationForPassenger(living);
            setPos(at.x, at.y, at.z);
        }
    }
    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) { return new Vec3(x, bb.maxY, z); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    @Nullable public Entity getVehicle() { return vehicle; }
    public Entity getRootVehicle() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }
    @Nullable public LivingEntity getControllingPassenger() { return null; }
    public boolean shouldRiderSit() { return true; }
    /** A passenger's tick: no motion of its own, then its vehicle places it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }
    public void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }
    protected void positionRider(Entity passenger, MoveFunction callback) {
        if (hasPassenger(passenger)) callback.accept(passenger, x, y + getPassengerRidingHeight(), z);
    }
    protected double getPassengerRidingHeight() { return dimensions.height() * 0.75; }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // ---- save and load
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only position, motion, rotation and on-ground are written; the game's save also stores
        // the UUID, air, fire, fall distance and more.
        tag.putList("Pos", List.of(x, y, z));
        tag.putList("Motion", List.of(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        tag.putList("Rotation", List.of(yRot, xRot));
        tag.putBoolean("OnGround", onGround);
        addAdditionalSaveData(tag);
        return tag;
    }
    public void load(CompoundTag tag) {
        List<?> pos = tag.getList("Pos"), motion = tag.getList("Motion"), rot = tag.getList("Rotation");
        moveTo(num(pos, 0), num(pos, 1), num(pos, 2), (float) num(rot, 0), (float) num(rot, 1));
        setDeltaMovement(num(motion, 0), num(motion, 1), num(motion, 2));
        onGround = tag.getBoolean("OnGround");
        readAdditionalSaveData(tag);
    }
    private static double num(List<?> list, int i) { return i < list.size() && list.get(i) instanceof Number n ? n.doubleValue() : 0.0; }
    public void addAdditionalSaveData(CompoundTag tag) {
    }
    public void readAdditionalSaveData(CompoundTag tag) {
    }

    /** Host: copies what the network would send to the client copy of this entity. */
    public void mirrorTo(Entity copy) {
        copy.setPos(x, y, z);
        copy.xo = xo; copy.yo = yo; copy.zo = zo;
        copy.yRot = yRot; copy.xRot = xRot; copy.yRotO = yRotO; copy.xRotO = xRotO;
        copy.deltaMovement = deltaMovement;
        copy.onGround = onGround;
        copy.tickCount = tickCount;
        entityData.copyTo(copy.entityData);
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + type + " #" + id + " at " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]"; }
}

package com.github.selrelix.panthalassa.entity.creature.behaviour.combat;

import com.github.selrelix.panthalassa.DebugHooks;
import com.github.selrelix.panthalassa.entity.creature.PanthalassaCreature;
import com.github.selrelix.panthalassa.entity.creature.behaviour.navigation.PanthalassaSwimMoveControl;
import com.github.selrelix.panthalassa.entity.creature.motion.SwimMath;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Breach attack: the creature dives below a target at the surface, rises
 * vertically, punches through the surface carrying the prey airborne, crushes
 * it and then glides back down into the water.
 *
 * <p>The goal owns the whole body through four phases:</p>
 * <ol>
 *   <li><b>DIVE</b> — the prey's position and motion are predicted; the
 *       creature homes onto the strike point straight below it.</li>
 *   <li><b>RISE</b> — near the strike point the speed ramps up toward the
 *       surface and the jaws open.</li>
 *   <li><b>AIRBORNE</b> — the creature flies on its launch velocity, carrying
 *       the prey if it was in reach. Everything near the head is crushed once,
 *       high enough or when the climb slows, or at the latest on re-entry.</li>
 *   <li><b>RETURN</b> — after re-entry the creature glides down toward the
 *       target (or along its heading) until it is deep enough.</li>
 * </ol>
 */
public class PanthalassaBreachAttackGoal extends Goal {

    /**
     * Tunables for the breach, including the start gates.
     *
     * <p>Speeds are blocks/tick.</p>
     */
    public static class Settings {
        /** Maximum distance to the target to start the breach. */
        public double maxStartDistance = 32.0;
        /** Prey speed cap (blocks/tick) — fast targets are not committed to. */
        public double maxPreySpeed = 0.3;
        /** Maximum depth of the strike point below the surface (shallower water reduces it). */
        public int maxStrikeDepth = 24;
        /** Speed while diving to the strike point and returning. */
        public double diveSpeed = 0.35;
        /** Minimum starting speed, and the assumed rise speed at the strike point. */
        public double riseStartSpeed = 0.4;
        /** Maximum rise speed. */
        public double riseMaxSpeed = 1.2;
        /** Rise acceleration per tick (blocks/tick²). */
        public double riseAcceleration = 0.06;
        /** Vertical speed given when exiting the water. */
        public double launchSpeed = 2.0;
        /** Height above the surface at which the prey is crushed on the way up. */
        public double crushHeight = 8.0;
        /** Vertical speed below which the prey is crushed if the crush height isn't reached. */
        public double crushAtVerticalSpeed = 0.4;
        /** Radius around the head in which entities are crushed. */
        public double hitRadius = 2.5;
        /** Multiplier applied to the creature's attack damage for the crushing blow. */
        public float damageMultiplier = 3.0f;
        /** Breach cooldown (ticks) after a launch; breaches ending before launch use 100. */
        public int cooldownTicks = 600;
        /** Depth below the surface at which the return glide levels out. */
        public double returnDepth = 10.0;

        /**
         * Returns the same instance, so a settings object can be built and tuned in one
         * expression.
         */
        public Settings configure(Consumer<Settings> changes) {
            changes.accept(this);
            return this;
        }
    }

    private enum Phase { DIVE, RISE, AIRBORNE, RETURN }

    private final PanthalassaCreature creature;
    private final Settings settings;
    private final List<LivingEntity> victims = new ArrayList<>(); // entities protected during this breach

    private Phase phase = Phase.DIVE;
    private int phaseTicks;
    private int stuckTicks;            // consecutive colliding ticks → abort
    private double surfaceY;           // top of the water column above the target
    private int strikeDepth;           // depth of the strike point under the surface
    private Vec3 direction = Vec3.ZERO;
    private double speed;
    private boolean creatureLaunched;  // the real breach happened → full cooldown
    private boolean preyCrushed;
    private boolean goalFinished;

    public PanthalassaBreachAttackGoal(PanthalassaCreature creature, Settings settings) {
        this.creature = creature;
        this.settings = settings;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.creature.getTarget();
        if (target == null || !target.isAlive() || !EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(target)) {
            return false;
        }
        // A creature that is already carrying something never starts a breach.
        if (!this.creature.isBreachReady() || !this.creature.isInWater() || this.creature.isVehicle()) {
            return refuse("not ready");
        }
        if (!PanthalassaCreature.isAtWaterSurface(target)) {
            return refuse("target not at surface");
        }
        if (this.creature.needsToStalk(target)) {
            return refuse("stalking first");
        }
        if (this.creature.isTargetFasterThan(this.settings.maxPreySpeed)) {
            return refuse("target too fast");
        }
        if (this.creature.distanceTo(target) > this.settings.maxStartDistance) {
            return refuse("too far");
        }
        if (!evaluateColumns(target)) {
            return refuse("water too shallow");
        }
        if (!openSkyAbove(target)) {
            return refuse("no open sky");
        }
        Vec3 diveTarget = new Vec3(target.getX(), this.surfaceY - this.strikeDepth, target.getZ());
        // The path is checked from half a block above the creature's feet down to the strike point
        // below the target.
        if (!PanthalassaCreature.clearPath(this.creature.level(), this.creature.position().add(0, 0.5, 0), diveTarget, this.creature)) {
            return refuse("no clear path");
        }
        DebugHooks.get().breachCheck(this.creature, "ok");
        return true;
    }

    private boolean refuse(String reason) {
        DebugHooks.get().breachCheck(this.creature, reason);
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        if (this.goalFinished) {
            return false;
        }
        LivingEntity target = this.creature.getTarget();
        // Losing the target or the water only ends the goal before launch. Once airborne, the
        // flight and return always play out.
        boolean underwater = this.phase == Phase.DIVE || this.phase == Phase.RISE;
        if (underwater && (target == null || !target.isAlive() || !this.creature.isInWater())) {
            return false;
        }
        if (this.phase == Phase.DIVE && this.creature.isTargetFasterThan(this.settings.maxPreySpeed)) {
            return false;
        }
        // Each phase has its own timeout, and setPhase resets the counter. At 20 ticks per second,
        // RISE and AIRBORNE each get 5 s and RETURN gets 6 s.
        return switch (this.phase) {
            case DIVE -> this.phaseTicks < 200; // 10s to line up
            case RISE, AIRBORNE -> this.phaseTicks < 100;
            case RETURN -> this.phaseTicks < 120;
        };
    }

    @Override
    public void start() {
        this.phase = Phase.DIVE;
        this.phaseTicks = 0;
        this.preyCrushed = false;
        this.creatureLaunched = false;
        this.goalFinished = false;
        this.stuckTicks = 0;
        // start in the direction the creature is already facing
        this.direction = Vec3.directionFromRotation(this.creature.getXRot(), this.creature.getYRot());
        // Entering with less speed than riseStartSpeed is raised to it, so the dive never starts
        // from a standstill.
        this.speed = Math.max(this.settings.riseStartSpeed, this.creature.getDeltaMovement().length());
        this.creature.setAggressive(true);
        this.creature.getNavigation().stop();
        if (this.creature.getMoveControl() instanceof PanthalassaSwimMoveControl control) {
            // Switched off again in stop, which runs on every exit path, timeouts included.
            control.setKinematicMotion(true);
        }
    }

    @Override
    public void stop() {
        if (this.creature.isVehicle()) {
            this.creature.releasePrey(); // never keep prey riding after the goal
        }
        for (LivingEntity victim : this.victims) {
            PreyHold.finish(victim);
        }
        this.victims.clear();
        this.creature.setAttackState(PanthalassaCreature.STATE_NONE);
        DebugHooks.get().attackLabel(this.creature, null);
        this.creature.setAggressive(false);
        this.creature.getNavigation().stop();
        if (this.creature.getMoveControl() instanceof PanthalassaSwimMoveControl control) {
            control.setKinematicMotion(false);
            // The remaining momentum is passed on, capped at the creature's normal maximum swim
            // speed.
            control.handOver((float) Math.min(this.speed, this.creature.maxSwimSpeed()));
        }
        // Only a breach that reached the launch gets the long cooldown.
        this.creature.startBreachCooldown(this.creatureLaunched ? this.settings.cooldownTicks : 100);
        LivingEntity target = this.creature.getTarget();
        if (target != null && !target.isAlive()) {
            this.creature.onPreyKilled(target);
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        this.phaseTicks++;
        // Navigation is stopped every tick so no path goal overwrites the velocity written here.
        this.creature.getNavigation().stop();
        LivingEntity target = this.creature.getTarget();

        switch (this.phase) {
            case DIVE -> tickDive(target);
            case RISE -> tickRise(target);
            case AIRBORNE -> tickAirborne();
            case RETURN -> tickReturn();
        }
        if (DebugHooks.get().active()) {
            DebugHooks.get().attackLabel(this.creature, "breach " + this.phase.name().toLowerCase(Locale.ROOT));
        }
    }

    private void tickDive(LivingEntity target) {
        // blocked() also counts stuck ticks, so collisions are only tracked during DIVE and RISE.
        if (target == null || blocked()) {
            return;
        }
        // The rise time is estimated at the mean of start and maximum rise speed. For example, a
        // strike depth of 22 at (0.4 + 1.2) / 2 = 0.8 gives 27.5 ticks.
        double riseTicks = this.strikeDepth / ((this.settings.riseStartSpeed + this.settings.riseMaxSpeed) / 2.0);
        Vec3 prey = predictedPreyPos(target, riseTicks);
        Vec3 strike = new Vec3(prey.x, this.surfaceY - this.strikeDepth, prey.z);
        // home onto the strike point below the predicted prey position
        this.direction = SwimMath.turnTowards(this.direction, strike.subtract(this.creature.position()), 9f);
        // Closes 20% of the gap each tick, so 0.4 becomes 0.39 after one tick.
        this.speed += (this.settings.diveSpeed - this.speed) * 0.2; // ease toward dive speed
        moveCreature();

        double horizontal = Math.hypot(this.creature.getX() - strike.x, this.creature.getZ() - strike.z);
        // RISE begins within 3 blocks horizontally and no higher than 2 blocks above the strike
        // point.
        if (horizontal < 3.0 && this.creature.getY() < strike.y + 2.0) {
            setPhase(Phase.RISE);
            this.creature.setAttackState(PanthalassaCreature.STATE_BREACHING);
        }
    }

    private void tickRise(LivingEntity target) {
        if (target == null || blocked()) {
            return;
        }
        // This is zero once the head is above the surface. The 0.1 floor keeps a near-zero speed
        // from blowing up the estimate.
        double ticksToSurface = Math.max(0.0, this.surfaceY - this.creature.headPosition().y) / Math.max(this.speed, 0.1);
        Vec3 prey = predictedPreyPos(target, ticksToSurface);
        // aim one block above the surface at the prey's predicted position
        Vec3 aim = new Vec3(prey.x, this.surfaceY + 1.0, prey.z);
        this.direction = SwimMath.turnTowards(this.direction, aim.subtract(this.creature.position()), 12f);
        this.speed = Math.min(this.settings.riseMaxSpeed, this.speed + this.settings.riseAcceleration);
        moveCreature();

        // The jaws open once, within about 6 ticks of reaching the surface.
        if (ticksToSurface <= 6.0 && !this.creature.isBreachJawsOpen()) {
            this.creature.setAttackState(PanthalassaCreature.STATE_BREACHING_JAWS_OPEN);
        }
        if (this.creature.headPosition().y > this.surfaceY - 0.5) {
            launch(target);
        }
    }

    private void launch(LivingEntity target) {
        // A mounted target is carried through its vehicle, so a boat and everyone in it go up
        // together.
        Entity carried = target.getVehicle() != null ? target.getVehicle() : target;
        if (carried.isAlive() && inLaunchReach(carried)) {
            // protect the prey and its riders for the whole flight
            protect(carried);
            for (Entity rider : carried.getPassengers()) {
                protect(rider);
            }
            carried.startRiding(this.creature, true);
        }
        // mostly vertical launch with a small drift along the facing
        Vec3 flyV = Vec3.directionFromRotation(0f, this.creature.getYRot()).scale(0.1);
        Vec3 launchV = new Vec3(flyV.x, this.settings.launchSpeed, flyV.z);
        this.creature.setDeltaMovement(launchV);
        this.creature.hasImpulse = true;
        this.creature.setAttackState(PanthalassaCreature.STATE_BREACHING_JAWS_OPEN);
        rotateCreature(launchV); // nose up
        this.creatureLaunched = true;
        setPhase(Phase.AIRBORNE);
    }

    private void tickAirborne() {
        Vec3 velocity = this.creature.getDeltaMovement();
        rotateCreature(velocity);

        boolean high = this.creature.getY() > this.surfaceY + this.settings.crushHeight;
        // The slowdown check only applies after the first 3 airborne ticks.
        boolean slowing = this.phaseTicks > 3 && velocity.y < this.settings.crushAtVerticalSpeed;
        if (!this.preyCrushed && (high || slowing)) {
            crush();
        }
        // Re-entry needs more than 5 airborne ticks, water and a falling velocity. A crush still
        // pending is forced here, so every launch crushes exactly once.
        if (this.phaseTicks > 5 && this.creature.isInWater() && velocity.y < 0.0) {
            if (!this.preyCrushed) {
                crush();
            }
            this.creature.setAttackState(PanthalassaCreature.STATE_NONE);
            this.direction = velocity.normalize();
            this.speed = Math.min(velocity.length(), 1.6); // keep some of the splash-down momentum
            setPhase(Phase.RETURN);
        }
    }

    private void tickReturn() {
        // head toward the living target, else keep the current heading
        Vec3 flat = SwimMath.flat(this.direction);
        LivingEntity target = this.creature.getTarget();
        if (target != null && target.isAlive()) {
            Vec3 preyFlat = SwimMath.flat(target.position().subtract(this.creature.position()));
            // Directly above the target the offset is near zero, so the current heading is kept
            // instead.
            if (preyFlat.lengthSqr() > 1.0e-4) {
                flat = preyFlat;
            }
        }
        // A purely vertical heading flattens to zero, so the yaw supplies a horizontal direction.
        if (flat.lengthSqr() < 1.0e-8) {
            flat = Vec3.directionFromRotation(0f, this.creature.getYRot());
        }

        // level out at returnDepth below the surface, or at the strike depth if that is shallower
        double bottomY = this.surfaceY - Math.min(this.settings.returnDepth, this.strikeDepth);
        boolean deepEnough = this.creature.getY() <= bottomY;
        // turn faster when the bottom is close
        // Away from the bottom, the turn rate ramps by 0.4 per tick, reaching 4 at tick 10.
        float turnRate = nearBottom() ? 12f : Math.min(4f, this.phaseTicks * 0.4f);
        this.direction = SwimMath.turnTowards(this.direction,
                new Vec3(flat.x, deepEnough ? 0.0 : -0.8, flat.z), turnRate);
        // Closes only 5% of the gap per tick, so splash-down speed decays slowly.
        this.speed += (this.settings.diveSpeed - this.speed) * 0.05; // slowly ease back to dive speed
        moveCreature();
        // RETURN lasts at least 20 ticks even if the creature is already deep enough.
        if (deepEnough && this.phaseTicks >= 20) {
            this.goalFinished = true;
        }
    }

    /** True when a non-water block lies within a lookahead below, grown by the current speed. */
    private boolean nearBottom() {
        // The lookahead grows with speed: 0.35 gives 4 + 2 = 6 blocks, and 1.2 gives 4 + 5 = 9
        // blocks.
        int lookDown = 4 + Mth.ceil(this.speed * 4.0);
        BlockPos.MutableBlockPos pos = this.creature.blockPosition().mutable();
        for (int i = 0; i < lookDown; i++) {
            pos.move(0, -1, 0);
            if (!this.creature.level().getFluidState(pos).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }

    private void crush() {
        this.preyCrushed = true;
        this.creature.setAttackState(PanthalassaCreature.STATE_BREACHING);

        // passengers and their riders, plus any living entity or boat near the head
        List<Entity> hit = new ArrayList<>();
        // Carried entities and their riders are hit even when they sit beyond hitRadius from the
        // head.
        for (Entity passenger : this.creature.getPassengers()) {
            hit.add(passenger);
            hit.addAll(passenger.getPassengers());
        }
        Vec3 head = this.creature.headPosition();
        // This is a box of half-size hitRadius, so its corners reach past hitRadius.
        AABB hitBox = new AABB(head, head).inflate(this.settings.hitRadius);
        for (Entity e : this.creature.level().getEntities(this.creature, hitBox,
                c -> c.isAlive() && (c instanceof LivingEntity || c instanceof Boat))) {
            // Entities already collected as passengers are not added twice.
            if (!hit.contains(e)) {
                hit.add(e);
            }
        }

        this.creature.swing(InteractionHand.MAIN_HAND);
        float damage = (float) this.creature.getAttributeValue(Attributes.ATTACK_DAMAGE) * this.settings.damageMultiplier;
        for (Entity e : hit) {
            // Creative and spectator players take no damage but are still released and finished
            // below.
            if (e instanceof LivingEntity living && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(living)) {
                protect(living);
                living.hurt(this.creature.damageSources().mobAttack(this.creature), damage);
            }
        }
        // Prey is dismounted only after the damage is dealt, and each hit entity is then finished
        // and dropped from victims.
        this.creature.releasePrey(); // drop the carried prey
        for (Entity e : hit) {
            if (e instanceof LivingEntity living) {
                PreyHold.finish(living);
                this.victims.remove(living);
            }
        }
        for (Entity e : hit) {
            if (e instanceof Boat boat && boat.isAlive()) {
                // Boats take a fixed 1000 damage, independent of attack damage and
                // damageMultiplier.
                boat.hurt(this.creature.damageSources().mobAttack(this.creature), 1000f); // a breach breaks boats
            }
        }
    }

    /** Prey position extrapolated along the measured target velocity, for at most 40 ticks. */
    private Vec3 predictedPreyPos(LivingEntity target, double ticks) {
        Entity base = target.getVehicle() != null ? target.getVehicle() : target;
        // Extrapolation is capped at 40 ticks, so a long rise estimate can't push the aim far off.
        return base.position().add(this.creature.targetVelocity().scale(Math.min(ticks, 40.0)));
    }

    /** Launch-time bite eligibility: horizontal overlap of head and carried entity plus one block of slack. */
    private boolean inLaunchReach(Entity carried) {
        Vec3 head = this.creature.headPosition();
        double horizontal = Math.hypot(head.x - carried.getX(), head.z - carried.getZ());
        // For example, a 0.6-wide target and a 4-wide creature give 0.3 + 2 + 1 = 3.3 blocks.
        return horizontal < carried.getBbWidth() / 2.0 + this.creature.getBbWidth() / 2.0 + 1.0;
    }

    /** Protection, tracked in {@link #victims} for the finishing reset at goal stop. */
    private void protect(Entity entity) {
        // Only living, alive entities are protected, and each only once per breach.
        if (entity instanceof LivingEntity living && living.isAlive() && !this.victims.contains(living)) {
            PreyHold.protect(living, this.creature);
            this.victims.add(living);
        }
    }

    /** Stuck detection: finishes the goal after more than 20 consecutive colliding ticks. */
    private boolean blocked() {
        // Vertical collisions only count while rising.
        boolean hitting = this.creature.horizontalCollision
                || (this.creature.verticalCollision && this.phase == Phase.RISE);
        this.stuckTicks = hitting ? this.stuckTicks + 1 : 0;
        // The goal ends on the 21st consecutive colliding tick.
        if (this.stuckTicks > 20) {
            this.goalFinished = true;
        }
        return this.goalFinished;
    }

    /** Writes the current direction and speed as the tick's motion. */
    private void moveCreature() {
        Vec3 velocity = this.direction.scale(this.speed);
        this.creature.setDeltaMovement(velocity);
        rotateCreature(velocity);
    }

    /** Backward-flight-safe pitch/yaw: yaw only follows when the velocity is mostly horizontal. */
    private void rotateCreature(Vec3 velocity) {
        // Pitch is clamped so a straight-up or straight-down velocity never goes past vertical.
        float pitch = Mth.clamp(SwimMath.pitchOf(velocity), -90f, 90f);
        float yaw = this.creature.getYRot();
        // Yaw follows only when the horizontal part exceeds 30% of the speed, at most 10° per
        // tick. A launch velocity of 0.1 sideways against 2.0 up leaves the yaw unchanged.
        if (velocity.horizontalDistance() > 0.3 * velocity.length()) {
            yaw += Mth.clamp(Mth.wrapDegrees(SwimMath.yawOf(velocity) - yaw), -10f, 10f);
        }
        this.creature.snapRotation(yaw, pitch);
    }

    private void setPhase(Phase nextPhase) {
        this.phase = nextPhase;
        this.phaseTicks = 0;
    }

    /**
     * Measures the water at the target: walks up to the top water block (caching
     * its top as {@link #surfaceY}) and then down every column of the footprint.
     * The shallowest depth minus a 2-block margin (capped at
     * {@link Settings#maxStrikeDepth}) is the strike depth. Fails if the target
     * isn't in water or any column is shallower than 6 blocks.
     */
    private boolean evaluateColumns(LivingEntity target) {
        Entity base = target.getVehicle() != null ? target.getVehicle() : target;
        // Sampling 0.3 below the base's feet finds the water block a floating entity or boat sits
        // in.
        BlockPos.MutableBlockPos pos = BlockPos.containing(base.getX(), base.getY() - 0.3, base.getZ()).mutable();
        int guard = 0;
        // The climb is bounded to 24 steps, so a tall column is cut off at 24 blocks above the
        // start.
        while (this.creature.level().getFluidState(pos.above()).is(FluidTags.WATER) && guard++ < 24) {
            pos.move(0, 1, 0);
        }
        if (!this.creature.level().getFluidState(pos).is(FluidTags.WATER)) {
            return false;
        }
        // surfaceY is the top face of the highest water block, one above that block's coordinate.
        this.surfaceY = pos.getY() + 1.0;
        int topWater = pos.getY();

        // Each column's depth stops at 24, so the shallowest depth never exceeds 24.
        int shallowest = 24;
        for (BlockPos column : breachColumns(base)) {
            pos.set(column.getX(), topWater, column.getZ());
            int depth = 0;
            while (depth < 24 && this.creature.level().getFluidState(pos).is(FluidTags.WATER)) {
                depth++;
                pos.move(0, -1, 0);
            }
            shallowest = Math.min(shallowest, depth);
        }
        if (shallowest < 6) { // need at least 6 blocks of water
            return false;
        }
        // Shallowest 10 gives a strike depth of 8. Since shallowest is at most 24, the result is
        // at most 22, so the default cap of 24 never applies.
        this.strikeDepth = Math.min(this.settings.maxStrikeDepth, shallowest - 2);
        return true;
    }

    /** Block columns covered by the wider of the creature and the target, centered on the target. */
    private List<BlockPos> breachColumns(Entity base) {
        double half = Math.max(this.creature.getBbWidth(), base.getBbWidth()) / 2.0;
        int minX = Mth.floor(base.getX() - half);
        // The tiny offset keeps an edge that falls exactly on a block boundary from adding the
        // next column. For example, x = 0.5 with half = 0.5 gives floor(0.9999999) = 0, not 1.
        int maxX = Mth.floor(base.getX() + half - 1.0e-7);
        int minZ = Mth.floor(base.getZ() - half);
        int maxZ = Mth.floor(base.getZ() + half - 1.0e-7);
        List<BlockPos> columns = new ArrayList<>();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                columns.add(new BlockPos(x, 0, z));
            }
        }
        return columns;
    }

    /** Clear sky above the surface: 6 blocks without collision on the whole target footprint. */
    private boolean openSkyAbove(LivingEntity target) {
        Entity base = target.getVehicle() != null ? target.getVehicle() : target;
        int surface = Mth.floor(this.surfaceY);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (BlockPos column : breachColumns(base)) {
            // The six blocks checked start at floor(surfaceY), the first block above the top water
            // block.
            for (int y = surface; y < surface + 6; y++) {
                pos.set(column.getX(), y, column.getZ());
                if (!this.creature.level().getBlockState(pos).getCollisionShape(this.creature.level(), pos).isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }
}

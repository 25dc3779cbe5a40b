// Stand-in for Minecraft's net.minecraft.world.entity.Mob (not the game): goal and target selectors,
// controls, navigation, sensing, target, melee attack, spawn hooks and the far-away despawn.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

public abstract class Mob extends LivingEntity {
    /** Beyond this distance from every player a mob that may despawn is removed. */
    private static final double DESPAWN_DISTANCE = 128.0D;

    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    private final JumpControl jumpControl;
    private final BodyRotationControl bodyRotationControl;
    private final Sensing sensing;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    @Nullable
    private LivingEntity target;
    private boolean aggressive;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.bodyRotationControl = this.createBodyControl();
        // The game's Mob builds its navigation through createNavigation, which gives ground
        // navigation by default. This stub always uses water-bound navigation.
        this.navigation = new WaterBoundPathNavigation(this, level);
        this.sensing = new Sensing(this);
        if (!level.isClientSide) {
            this.registerGoals();
        }
    }

    protected void registerGoals() {
    }

    protected BodyRotationControl createBodyControl() {
        return new BodyRotationControl(this);
    }

    public GoalSelector getGoalSelector() { return this.goalSelector; }
    public GoalSelector getTargetSelector() { return this.targetSelector; }
    public MoveControl getMoveControl() { return this.moveControl; }
    public JumpControl getJumpControl() { return this.jumpControl; }
    public PathNavigation getNavigation() { return this.navigation; }
    public Sensing getSensing() { return this.sensing; }

    /** One server AI step; LivingEntity.aiStep then travels with the inputs the move control set. */
    @Override
    protected void serverAiStep() {
        this.sensing.tick();
        // As in the game, the full selector update runs every other tick; between, only the
        // running goals that ask for it are ticked.
        boolean full = (this.tickCount + this.getId()) % 2 == 0 || this.tickCount <= 1;
        if (full) {
            this.targetSelector.tick();
            this.goalSelector.tick();
        } else {
            this.targetSelector.tickRunningGoals(false);
            this.goalSelector.tickRunningGoals(false);
        }
        this.navigation.tick();
        this.customServerAiStep();
        this.moveControl.tick();
        this.lookControl.tick();
        this.jumpControl.tick();
        // The game turns the body in Mob.tickHeadTurn during the entity tick, not in the server AI
        // step as this stub does.
        this.bodyRotationControl.clientTick();
    }

    protected void customServerAiStep() {
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        this.setZza(speed);
    }

    @Nullable
    public LivingEntity getTarget() { return this.target; }

    public void setTarget(@Nullable LivingEntity target) { this.target = target; }

    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }

    public void setPathfindingMalus(PathType type, float malus) { this.pathfindingMalus.put(type, malus); }

    /**
     * A path type that was never set gives 0 here. The game falls back to that type's own malus
     * instead.
     */
    public float getPathfindingMalus(PathType type) { return this.pathfindingMalus.getOrDefault(type, 0.0F); }

    /** A melee hit: ATTACK_DAMAGE as a mob attack, then ATTACK_KNOCKBACK pushes a living target away. */
    public boolean doHurtTarget(Entity target) {
        // Unlike the game, no enchantment damage or effects are applied here, and the hit target
        // is not recorded as the last hurt mob.
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurt(this.damageSources().mobAttack(this), damage);
        if (hurt) {
            double knockback = this.getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0.0D && target instanceof LivingEntity living) {
                float yaw = this.getYRot() * Mth.DEG_TO_RAD;
                living.knockback(knockback * 0.5D, Mth.sin(yaw), -Mth.cos(yaw));
                this.setDeltaMovement(this.getDeltaMovement().multiply(0.6D, 1.0D, 0.6D));
            }
        }
        return hurt;
    }

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData) {
        return spawnGroupData;
    }

    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        return true;
    }

    public boolean checkSpawnObstruction(LevelReader level) {
        return level.isUnobstructed(this);
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    /** As the game does: with players about, a mob over 128 blocks from all of them that may despawn is removed. */
    @Override
    public void checkDespawn() {
        // The game also keeps persistent mobs, removes mobs on Peaceful, and may remove idle mobs
        // beyond 32 blocks at random. This stub does none of that.
        double nearest = Double.MAX_VALUE;
        for (Player player : this.level().players()) {
            nearest = Math.min(nearest, this.distanceToSqr(player));
        }
        if (nearest != Double.MAX_VALUE && nearest > DESPAWN_DISTANCE * DESPAWN_DISTANCE
                && this.removeWhenFarAway(Math.sqrt(nearest))) {
            this.discard();
        }
    }
}

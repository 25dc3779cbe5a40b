// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (not the game): attributes from the type's
// registered supplier (SCALE gives getScale()), health and absorption, hurt with the game's 10 invulnerable
// ticks and LivingDamageEvent.Pre on the game bus, armor, knockback, the last attacker, death (deathTime counts
// to 20, then removal), pushing, and travel with gravity and drag in air and drag with a slow sink in water.
package net.minecraft.world.entity;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final double GRAVITY = 0.08;
    private final AttributeMap attributes;
    private float health, absorption, lastHurt, speed, appliedScale;
    public float xxa, yya, zza;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public int deathTime, hurtTime, invulnerableTime, swingTime;
    public boolean swinging;
    private boolean dead;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        refreshDimensions();
    }

    /** The game's base set every living type starts from. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.SCALE).add(Attributes.ATTACK_KNOCKBACK);
    }

    // ---- attributes
    public AttributeMap getAttributes() { return attributes; }
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    private double valueOr(Holder<Attribute> attribute, double fallback) { return attributes.hasAttribute(attribute) ? attributes.getValue(attribute) : fallback; }
    public float getScale() { return (float) valueOr(Attributes.SCALE, 1.0); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setXxa(float v) { xxa = v; }
    public void setYya(float v) { yya = v; }
    public void setZza(float v) { zza = v; }

    // ---- size
    @Override public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose).scale(getScale()); }
    public EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }

    // ---- health
    public float getHealth() { return health; }
    public void setHealth(float h) { health = Mth.clamp(h, 0.0f, getMaxHealth()); }
    public float getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(float a) { absorption = Math.max(0.0f, a); }
    public boolean isDeadOrDying() { return health <= 0.0f; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0.0f; }
    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }
    @Override public boolean blocksBuilding() { return isAlive(); }
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    /**
     * Always false in this stub, unlike the game, which refuses for example fire damage to
     * fire-immune types and most damage to entities flagged invulnerable.
     */
    public boolean isInvulnerableTo(DamageSource source) { return false; }

    /**
     * A hit within 10 ticks of the last one only deals what it exceeds the last one by; otherwise the full
     * hit lands and starts 20 invulnerable ticks. The attacker becomes the last attacker and knocks back.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isDeadOrDying() || isInvulnerableTo(source)) return false;
        boolean fresh;
        if (invulnerableTime > 10 && !source.bypassesInvulnerability()) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
            fresh = true;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && living != this) setLastHurtByMob(living);
        if (fresh) {
            hurtMarked = true;
            Entity from = source.getDirectEntity();
            if (from != null && from != this) knockback(0.4, from.getX() - getX(), from.getZ() - getZ());
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Armor cuts the hit (not dry-out or kill damage), LivingDamageEvent.Pre may change it, absorption soaks it first, then health. */
    protected void actuallyHurt(DamageSource source, float amount) {
        float armor = (float) valueOr(Attributes.ARMOR, 0.0);
        boolean bypassArmor = source.bypassesInvulnerability() || source.getMsgId().equals("dryout");
        if (!bypassArmor && armor > 0) {
            // Armor toughness plays no part here: the game divides the hit by 2 plus a quarter of
            // the toughness, where this divides by 2. With 10 armor and a hit of 6, effective
            // armor is 10 - 3 = 7, and the hit becomes 6 × (1 - 7/25) = 4.32.
            float effective = Mth.clamp(armor - amount / 2.0f, armor * 0.2f, 20.0f);
            amount *= 1.0f - effective / 25.0f;
        }
        amount = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount)).getNewDamage();
        if (amount <= 0) return;
        float soaked = Math.min(absorption, amount);
        absorption -= soaked;
        setHealth(health - (amount - soaked));
    }

    protected void die(DamageSource source) {
        // Only marks the entity dead, unlike the game, which also posts LivingDeathEvent and drops
        // loot and experience.
        if (dead) return;
        dead = true;
    }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    /** Pushed away from (x, z) by a strength the knockback resistance takes its share of. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - valueOr(Attributes.KNOCKBACK_RESISTANCE, 0.0);
        // No LivingKnockBackEvent is posted here, unlike NeoForge, where listeners can change or
        // cancel the knockback before it applies.
        if (strength <= 0.0 || x * x + z * z < 1.0E-10) return;
        hasImpulse = true;
        Vec3 v = getDeltaMovement(), push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - push.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - push.z);
    }

    /**
     * Restarts the swing on every call, unlike the game, which restarts it only when no swing is
     * running or the current one is at least half done.
     */
    public void swing(InteractionHand hand) { swinging = true; swingTime = 0; }

    // ---- tick
    @Override
    public void setOldPosAndRot() { super.setOldPosAndRot(); yBodyRotO = yBodyRot; yHeadRotO = yHeadRot; }

    @Override
    public void tick() {
        super.tick();
        aiStep();
        if (swinging && ++swingTime >= 6) { swinging = false; swingTime = 0; }
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (getScale() != appliedScale) { appliedScale = getScale(); refreshDimensions(); }
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        // Client copies are removed by the server, not by their own death count.
        if (isDeadOrDying() && !isRemoved() && ++deathTime >= 20 && !level().isClientSide) discard();
    }

    /** The server runs the entity's own AI, then it travels with its inputs, then it pushes what it overlaps. */
    public void aiStep() {
        Vec3 v = getDeltaMovement();
        setDeltaMovement(Math.abs(v.x) < 0.003 ? 0 : v.x, Math.abs(v.y) < 0.003 ? 0 : v.y, Math.abs(v.z) < 0.003 ? 0 : v.z);
        if (isDeadOrDying()) { xxa = 0; zza = 0; }
        else if (isEffectiveAi()) serverAiStep();
        if (isEffectiveAi()) travel(new Vec3(xxa, yya, zza));
        if (!level().isClientSide && isAlive()) pushEntities();
    }

    protected void serverAiStep() {
    }

    public boolean isEffectiveAi() { return !level().isClientSide; }

    protected void pushEntities() {
        List<Entity> near = level().getEntities(this, getBoundingBox(), e -> e.isPushable() && !e.isPassengerOfSameVehicle(this));
        for (Entity e : near) doPush(e);
    }
    protected void doPush(Entity other) { push(other); }
    /** Both move apart along the line between them, 0.05 a tick at most. */
    public void push(Entity other) {
        double dx = other.getX() - getX(), dz = other.getZ() - getZ(), d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        double f = Math.min(1.0, 1.0 / d) * 0.05 / d;
        if (!isVehicle() && isPushable()) push(-dx * f, 0.0, -dz * f);
        if (!other.isVehicle()) other.push(dx * f, 0.0, dz * f);
    }

    /** In water: drag 0.8 and a sink of a sixteenth of gravity. In air: gravity, drag 0.98 up and down, ground or air friction sideways. */
    public void travel(Vec3 input) {
        if (isInWater()) {
            moveRelative(0.02f, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 v = getDeltaMovement().scale(0.8);
            setDeltaMovement(v.x, v.y - GRAVITY / 16.0, v.z);
        } else {
            // Ground friction is always 0.6 here, unlike the game, which takes the friction of the
            // block below, so that ice at 0.98 slides.
            float friction = onGround() ? 0.6f * 0.91f : 0.91f;
            moveRelative(onGround() ? getSpeed() * (0.21600002f / (friction * friction * friction)) : 0.02f, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 v = getDeltaMovement();
            setDeltaMovement(v.x * friction, (v.y - GRAVITY) * 0.98, v.z * friction);
        }
    }

    // ---- save and load
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Health", health);
        tag.putFloat("AbsorptionAmount", absorption);
        tag.putInt("HurtTime", hurtTime);
        tag.putInt("DeathTime", deathTime);
        CompoundTag attrs = new CompoundTag();
        for (AttributeInstance i : attributes.getInstances()) attrs.putDouble(i.getAttribute().value().getDescriptionId(), i.getBaseValue());
        tag.put("Attributes", attrs);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        CompoundTag attrs = tag.getCompound("Attributes");
        for (AttributeInstance i : attributes.getInstances()) {
            String name = i.getAttribute().value().getDescriptionId();
            if (attrs.contains(name)) i.setBaseValue(attrs.getDouble(name));
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        hurtTime = tag.getInt("HurtTime");
        deathTime = tag.getInt("DeathTime");
        refreshDimensions();
    }

    @Override
    public void mirrorTo(Entity copy) {
        super.mirrorTo(copy);
        if (!(copy instanceof LivingEntity c)) return;
        for (AttributeInstance i : attributes.getInstances()) {
            AttributeInstance ci = c.getAttribute(i.getAttribute());
            if (ci != null) ci.setBaseValue(i.getBaseValue());
        }
        c.health = health;
        c.yBodyRot = yBodyRot; c.yBodyRotO = yBodyRotO; c.yHeadRot = yHeadRot; c.yHeadRotO = yHeadRotO;
        c.deathTime = deathTime; c.hurtTime = hurtTime;
        c.refreshDimensions();
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.Boat (not the game): floats at the water surface,
// carries a rider (a mob, not a player or a water animal, that touches an empty boat gets in), and breaks when hurt enough (each hit adds ten times its damage; over 40 breaks it, and the
// damage wears off a point a tick).
package net.minecraft.world.entity.vehicle;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Boat extends Entity {
    private float damage;
    private int hurtTime;

    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved()) return false;
        hurtTime = 10;
        damage += amount * 10.0f;
        hurtMarked = true;
        // Unlike the game, a creative player's hit does not break the boat at once, and a broken
        // boat drops no item.
        if (damage > 40.0f) discard();
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (damage > 0) damage = Math.max(0.0f, damage - 1.0f);
        if (level().isClientSide) return;
        Vec3 v = getDeltaMovement();
        double surface = waterHeightIn(getBoundingBox().inflate(0.0, 0.5, 0.0));
        if (surface > Double.NEGATIVE_INFINITY) {
            // Buoyant: the hull settles with its bottom 0.1 under the surface, and water drags it.
            double lift = Mth.clamp((surface - 0.1 - getY()) * 0.5, -0.1, 0.1);
            setDeltaMovement(v.x * 0.9, lift, v.z * 0.9);
        } else {
            setDeltaMovement(v.x * 0.9, (v.y - 0.04) * 0.98, v.z * 0.9);
        }
        move(MoverType.SELF, getDeltaMovement());
        // This seats a mob only in an empty boat and pushes no one. The game keeps seating riders
        // until both seats are full and pushes the others away.
        if (!isVehicle()) {
            for (Entity e : level().getEntities(this, getBoundingBox().inflate(0.2, 0.0, 0.2),
                    e -> e instanceof Mob && !e.isPassenger() && e.getBbWidth() < getBbWidth()
                            && e.getType().getCategory() != MobCategory.WATER_CREATURE
                            && e.getType().getCategory() != MobCategory.WATER_AMBIENT)) {
                if (e.startRiding(this)) break;
            }
        }
    }

    @Override public boolean isPushable() { return true; }
    @Override public boolean blocksBuilding() { return true; }
    /** The rider sits in the hull. */
    @Override protected double getPassengerRidingHeight() { return getBbHeight() * 0.5 - 0.1; }
}

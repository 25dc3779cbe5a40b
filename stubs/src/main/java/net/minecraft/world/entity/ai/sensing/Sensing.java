// Stand-in for Minecraft's net.minecraft.world.entity.ai.sensing.Sensing (not the game): line of sight
// from the mob's eyes to the entity's eyes through solid blocks, remembered for the rest of the tick.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Sensing {
    private static final double MAX_SIGHT = 128.0D;
    private final Mob mob;
    private final Map<Integer, Boolean> seen = new HashMap<>();

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public void tick() {
        this.seen.clear();
    }

    public boolean hasLineOfSight(Entity entity) {
        return this.seen.computeIfAbsent(entity.getId(), id -> this.clearSight(entity));
    }

    private boolean clearSight(Entity entity) {
        if (entity.level() != this.mob.level()) {
            return false;
        }
        Vec3 from = this.mob.getEyePosition();
        Vec3 to = entity.getEyePosition();
        return to.distanceTo(from) <= MAX_SIGHT && this.mob.level().clip(
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this.mob)).getType() == HitResult.Type.MISS;
    }
}

// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (not the game): the server's one level and
// its tick.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class ServerLevel extends Level implements ServerLevelAccessor {
    public ServerLevel(long seed) { super(false, seed); }

    public void setSeed(long seed) { random.setSeed(seed); }
    @Override public ServerLevel getLevel() { return this; }

    /** One server tick: time moves on, every entity that rides nothing ticks (carrying its passengers), removed ones leave, then despawn checks run. */
    public void tick() {
        gameTime++;
        for (Entity e : List.copyOf(entities())) {
            if (!e.isRemoved() && !e.isPassenger()) tickEntity(e);
        }
        removeRemoved();
        for (Entity e : List.copyOf(entities())) e.checkDespawn();
        removeRemoved();
    }

    /** No client is attached to hear it, so this returns how many players it reached, as the game does: the players in the level. */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Ignores distance and sends nothing for a count of zero; the game reaches players within
        // 32 blocks whatever the count.
        return count > 0 ? players().size() : 0;
    }
}

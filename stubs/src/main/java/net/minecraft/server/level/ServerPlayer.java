// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (not the game): a survival player standing
// in the world (no connection, no input of its own).
package net.minecraft.server.level;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public ServerPlayer(EntityType<? extends Player> type, Level level) { super(type, level); }

    /** Survival: neither creative nor spectator. */
    @Override public boolean isCreative() { return false; }
}

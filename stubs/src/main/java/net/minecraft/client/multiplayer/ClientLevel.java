// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (not the game): the client's level, with
// isClientSide true; blocks, game time and difficulty are read from the server level, as the network would bring them.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(true, 0L);
        this.server = server;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }
    @Override public long getGameTime() { return server.getGameTime(); }
    @Override public Difficulty getDifficulty() { return server.getDifficulty(); }

    /** Every entity that rides nothing ticks, carrying its passengers; removed ones leave. */
    public void tickEntities() {
        for (Entity e : List.copyOf(entities())) {
            if (!e.isRemoved() && !e.isPassenger()) tickEntity(e);
        }
        removeRemoved();
    }
}

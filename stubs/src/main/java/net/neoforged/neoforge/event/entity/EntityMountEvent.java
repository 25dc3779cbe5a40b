// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.EntityMountEvent (not NeoForge): posted on the game
// bus when an entity mounts or dismounts; cancelling it keeps things as they were.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityMountEvent extends Event implements ICancellableEvent {
    private final Entity mounting, mounted;
    private final Level level;
    private final boolean isMounting;

    public EntityMountEvent(Entity mounting, Entity mounted, Level level, boolean isMounting) {
        this.mounting = mounting; this.mounted = mounted; this.level = level; this.isMounting = isMounting;
    }

    public Entity getEntityMounting() { return mounting; }
    public Entity getEntityBeingMounted() { return mounted; }
    public Level getLevel() { return level; }
    public boolean isDismounting() { return !isMounting; }
}

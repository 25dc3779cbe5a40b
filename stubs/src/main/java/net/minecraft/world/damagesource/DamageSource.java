// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (not the game): the kind of a hit
// and who dealt it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final String type;
    @Nullable private final Entity directEntity, causingEntity;
    @Nullable private final Vec3 position;

    public DamageSource(String type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.type = type; this.directEntity = directEntity; this.causingEntity = causingEntity; this.position = position;
    }

    public String getMsgId() { return type; }
    @Nullable public Entity getDirectEntity() { return directEntity; }
    @Nullable public Entity getEntity() { return causingEntity; }
    /** Where the hit came from: the given position, else the direct entity's position. */
    @Nullable public Vec3 getSourcePosition() { return position != null ? position : directEntity != null ? directEntity.position() : null; }
    /** Damage that ignores the invulnerable ticks and everything else, like /kill. */
    public boolean bypassesInvulnerability() { return type.equals("genericKill"); }
    @Override public String toString() { return "DamageSource(" + type + (causingEntity != null ? " by " + causingEntity.getId() : "") + ")"; }
}

// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (not the game): a living player with a game
// mode; eyes at 1.62 blocks.
package net.minecraft.world.entity.player;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected Player(EntityType<? extends Player> type, Level level) { super(type, level); }

    public abstract boolean isCreative();
    /**
     * This height is fixed whatever the pose, while the game lowers a player's eyes when crouching
     * or swimming.
     */
    @Override public float getEyeHeight() { return 1.62f * getScale(); }
    @Override public boolean isInvulnerableTo(DamageSource source) { return isCreative() && !source.bypassesInvulnerability() || isSpectator(); }
}

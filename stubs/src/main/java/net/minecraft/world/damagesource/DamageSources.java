// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (not the game): makes damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource generic() { return new DamageSource("generic", null, null, null); }
    public DamageSource genericKill() { return new DamageSource("genericKill", null, null, null); }
    public DamageSource dryOut() { return new DamageSource("dryout", null, null, null); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob, null); }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player, player, null); }
}

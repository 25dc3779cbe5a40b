// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes (not the game): the attributes
// the mod and host use, with the game's defaults and ranges.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> ARMOR = add("armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = add("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = add("attack_knockback", 0.0, 0.0, 5.0);
    public static final Holder<Attribute> FOLLOW_RANGE = add("follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = add("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> MAX_HEALTH = add("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = add("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> SCALE = add("scale", 1.0, 0.0625, 16.0);

    private static Holder<Attribute> add(String name, double def, double min, double max) {
        // These holders are direct, whereas the game registers attributes and hands out registry
        // reference holders.
        return Holder.direct(new Attribute(name, def, min, max));
    }
}

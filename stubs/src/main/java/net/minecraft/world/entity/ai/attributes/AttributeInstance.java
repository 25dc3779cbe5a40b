// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance (not the game): one
// attribute of one entity; its value is the base value clamped to the attribute's range (no modifiers here).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) { this.attribute = attribute; this.baseValue = baseValue; }

    public Holder<Attribute> getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double v) { baseValue = v; }
    public double getValue() { return attribute.value().sanitizeValue(baseValue); }
}

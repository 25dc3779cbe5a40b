// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute (not the game): a named value with
// a default and the range values are clamped to.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;
    private final double defaultValue, min, max;

    public Attribute(String name, double defaultValue, double min, double max) { this.name = name; this.defaultValue = defaultValue; this.min = min; this.max = max; }

    public String getDescriptionId() { return name; }
    public double getDefaultValue() { return defaultValue; }
    /**
     * This clamps the way the game's RangedAttribute does. The game's plain Attribute returns the
     * value unchanged.
     */
    public double sanitizeValue(double v) { return Double.isNaN(v) ? min : Math.min(Math.max(v, min), max); }
    @Override public String toString() { return name; }
}

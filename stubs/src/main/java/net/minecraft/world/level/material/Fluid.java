// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (not the game): a fluid with its tags and
// NeoForge fluid type.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.fluids.FluidType;

public class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final FluidType fluidType;
    private final FluidState defaultState;

    public Fluid(Set<TagKey<Fluid>> tags, FluidType fluidType) { this.tags = tags; this.fluidType = fluidType; this.defaultState = new FluidState(this); }

    public boolean is(TagKey<Fluid> tag) { return tags.contains(tag); }
    public FluidType getFluidType() { return fluidType; }
    public FluidState defaultFluidState() { return defaultState; }
}

// Stand-in for NeoForge's net.neoforged.neoforge.fluids.FluidType (not NeoForge): a kind of fluid, compared by identity.
package net.neoforged.neoforge.fluids;

public final class FluidType {
    private final String name;
    public FluidType(String name) { this.name = name; }
    @Override public String toString() { return name; }
}

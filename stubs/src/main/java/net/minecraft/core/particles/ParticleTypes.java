// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes (not the game): named particle kinds.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions BUBBLE = () -> "bubble";
    public static final ParticleOptions SPLASH = () -> "splash";
}

// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (not the game).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent GENERIC_SPLASH = new SoundEvent(ResourceLocation.withDefaultNamespace("entity.generic.splash"));
}

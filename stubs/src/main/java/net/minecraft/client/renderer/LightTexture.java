// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture (not the game): packed block/sky light.
package net.minecraft.client.renderer;

public final class LightTexture {
    public static final int FULL_BRIGHT = pack(15, 15);

    private LightTexture() {}

    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
    public static int block(int packed) { return packed >> 4 & 0xF; }
    public static int sky(int packed) { return packed >> 20 & 0xF; }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer (not the game): draws one entity type.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    /** How far up the sky light is traced. */
    private static final int SKY_TRACE = 64;

    protected float shadowRadius;

    /**
     * The context is ignored; Minecraft's constructor takes the dispatcher and font from it.
     */
    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public float getShadowRadius() { return shadowRadius; }

    /**
     * Abstract here, while Minecraft's render is concrete and draws the name tag.
     */
    public abstract void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                                MultiBufferSource bufferSource, int packedLight);

    /**
     * Light at the entity's eyes: no block light sources exist here; sky light is 15 under open sky, dimmed by
     * one per water block above and cut to 0 by any block with a collision shape.
     */
    public int getPackedLightCoords(T entity, float partialTick) {
        Level level = entity.level();
        Vec3 eye = entity.getPosition(partialTick).add(0, entity.getBbHeight() * 0.85, 0);
        int sky = 15;
        for (int dy = 1; dy <= SKY_TRACE && sky > 0; dy++) {
            BlockPos pos = BlockPos.containing(eye.x, eye.y + dy, eye.z);
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                sky = 0;
            } else if (level.getFluidState(pos).is(FluidTags.WATER)) {
                sky--;
            }
        }
        return LightTexture.pack(0, sky);
    }
}

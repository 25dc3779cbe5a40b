// Host part of the stand-in (not the game): the plain vanilla living renderer used for every living type without
// a registered renderer (fish, pigs, players...); its texture follows the vanilla entity texture path.
package standin.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class PlainLivingRenderer extends LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>> {
    public PlainLivingRenderer(EntityRendererProvider.Context context) {
        super(context, new EntityModel<>() {}, 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(LivingEntity entity) { return PlainEntityRenderer.vanillaTexture(entity); }
}

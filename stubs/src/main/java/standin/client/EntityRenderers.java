// Host part of the stand-in (not the game): the renderer providers registered through
// EntityRenderersEvent.RegisterRenderers, by entity type.
package standin.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRenderers() {}

    public static Map<EntityType<?>, EntityRendererProvider<?>> providers() { return PROVIDERS; }
}

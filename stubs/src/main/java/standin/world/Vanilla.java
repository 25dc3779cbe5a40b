// Stand-in for the game's bootstrap (not the game): loads the vanilla blocks and entity types so they are in
// BuiltInRegistries before any mod registers.
package standin.world;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;

/**
 * Throws if Blocks.AIR or EntityType.PIG is null.
 */
public final class Vanilla {
    public static void bootstrap() {
        if (Blocks.AIR == null || EntityType.PIG == null) throw new IllegalStateException("vanilla registries did not load");
    }
}

// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (not the game): air, stone and water,
// registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f, 6.0f)));
    /**
     * WATER is a plain Block carrying the water fluid, where the game uses a LiquidBlock.
     */
    public static final Block WATER = register("water", new Block(Properties.of().liquid(Fluids.WATER).strength(100.0f, 100.0f)));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}

/*
 * Declares six plain fossil blocks that copy stone's behaviour, all queued on one deferred block
 * register under the mod's namespace; the holders point to real blocks only after that register is
 * attached to the mod event bus during loading.
 */
package com.github.selrelix.panthalassa.registry;

import com.github.selrelix.panthalassa.Panthalassa;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

@SuppressWarnings({"unused"})
public final class PanthalassaBlocks {

    // Entries are named modid:fossil_N, and none of them exist until this register is added to the
    // mod event bus.
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(Panthalassa.MODID);

    // Each fossil is a basic Block that takes a full copy of stone's properties, such as hardness,
    // blast resistance and sound.
    public static final DeferredBlock<Block> FOSSIL_1 = BLOCKS.registerSimpleBlock("fossil_1", BlockBehaviour.Properties.ofFullCopy(Blocks.STONE));
    public static final DeferredBlock<Block> FOSSIL_2 = BLOCKS.registerSimpleBlock("fossil_2", BlockBehaviour.Properties.ofFullCopy(Blocks.STONE));
    public static final DeferredBlock<Block> FOSSIL_3 = BLOCKS.registerSimpleBlock("fossil_3", BlockBehaviour.Properties.ofFullCopy(Blocks.STONE));
    public static final DeferredBlock<Block> FOSSIL_4 = BLOCKS.registerSimpleBlock("fossil_4", BlockBehaviour.Properties.ofFullCopy(Blocks.STONE));
    public static final DeferredBlock<Block> FOSSIL_5 = BLOCKS.registerSimpleBlock("fossil_5", BlockBehaviour.Properties.ofFullCopy(Blocks.STONE));
    public static final DeferredBlock<Block> FOSSIL_6 = BLOCKS.registerSimpleBlock("fossil_6", BlockBehaviour.Properties.ofFullCopy(Blocks.STONE));

    // The private constructor keeps this class a holder of static fields only.
    private PanthalassaBlocks() {}
}

/*
 * Registers a block item for each of the six fossil blocks, so they can be held and placed, and
 * one creative tab that shows them. Items and tabs live in two separate deferred registers, and
 * each only produces objects once attached and fired. The tab's icon and contents lambdas call
 * get() on the item holders only when they are run, which happens after the tab is built.
 */
package com.github.selrelix.panthalassa.registry;

import com.github.selrelix.panthalassa.Panthalassa;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PanthalassaItems {

    // Entries become registry objects only after this register is attached to the mod event bus.
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(Panthalassa.MODID);

    // One block item per fossil block, under the block's own name, so the fossils can be placed.
    public static final DeferredItem<BlockItem> FOSSIL_1 = ITEMS.registerSimpleBlockItem(PanthalassaBlocks.FOSSIL_1);
    /**
     * Each item takes its registry name from the block holder it is given, so fossil_2 here
     * matches fossil_2 among the blocks.
     */
    public static final DeferredItem<BlockItem> FOSSIL_2 = ITEMS.registerSimpleBlockItem(PanthalassaBlocks.FOSSIL_2);
    public static final DeferredItem<BlockItem> FOSSIL_3 = ITEMS.registerSimpleBlockItem(PanthalassaBlocks.FOSSIL_3);
    public static final DeferredItem<BlockItem> FOSSIL_4 = ITEMS.registerSimpleBlockItem(PanthalassaBlocks.FOSSIL_4);
    public static final DeferredItem<BlockItem> FOSSIL_5 = ITEMS.registerSimpleBlockItem(PanthalassaBlocks.FOSSIL_5);
    public static final DeferredItem<BlockItem> FOSSIL_6 = ITEMS.registerSimpleBlockItem(PanthalassaBlocks.FOSSIL_6);

    /**
     * Tabs use a second register, which needs its own attachment to the event bus besides ITEMS.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, Panthalassa.MODID);

    // The mod's one tab, titled from the lang file, lists the six fossils in order.
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PANTHALASSA_TAB = CREATIVE_TABS.register("panthalassa", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.panthalassa"))
            .icon(() -> new ItemStack(FOSSIL_1.get()))
            .displayItems((parameters, output) -> {
                // The order of accept calls is the order shown in the tab, with fossil 1 first.
                output.accept(FOSSIL_1.get());
                output.accept(FOSSIL_2.get());
                output.accept(FOSSIL_3.get());
                output.accept(FOSSIL_4.get());
                output.accept(FOSSIL_5.get());
                output.accept(FOSSIL_6.get());
            })
            .build());

    // Holds only static registry fields and is never instantiated.
    private PanthalassaItems() {}
}

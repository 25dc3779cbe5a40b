/*
 * Mod entrypoint that, when constructed with the mod event bus, hooks the deferred registers for
 * blocks, items, creative tabs and entity types onto that bus. It also registers the config-driven
 * biome modifier and attaches the common config spec, so all content and settings are known before
 * world loading.
 */
package com.github.selrelix.panthalassa;

import com.github.selrelix.panthalassa.config.PanthalassaConfig;
import com.github.selrelix.panthalassa.registry.PanthalassaBlocks;
import com.github.selrelix.panthalassa.registry.PanthalassaEntityTypes;
import com.github.selrelix.panthalassa.registry.PanthalassaItems;
import com.github.selrelix.panthalassa.world.ConfigSpawnsBiomeModifier;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

@Mod(Panthalassa.MODID)
public class Panthalassa {

    public static final String MODID = "panthalassa";

    public static final Logger LOGGER = LogUtils.getLogger();

    public Panthalassa(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);

        PanthalassaBlocks.BLOCKS.register(modEventBus);

        PanthalassaItems.ITEMS.register(modEventBus);
        PanthalassaItems.CREATIVE_TABS.register(modEventBus);

        PanthalassaEntityTypes.ENTITY_TYPES.register(modEventBus);

        ConfigSpawnsBiomeModifier.register(modEventBus);

        // COMMON means one config file that is loaded on both the client and the server; the
        // client entrypoint's config screen edits this spec.
        modContainer.registerConfig(ModConfig.Type.COMMON, PanthalassaConfig.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {

    }

}

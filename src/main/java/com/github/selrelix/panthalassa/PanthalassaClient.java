/*
 * Runs only on the physical client, so its screen classes never load on a dedicated server; the
 * factory builds a ConfigurationScreen from the mod container and the parent screen.
 */
package com.github.selrelix.panthalassa;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client-only entrypoint; registers the config screen.
 */
@Mod(value = Panthalassa.MODID, dist = Dist.CLIENT)
public class PanthalassaClient {

    public PanthalassaClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

}

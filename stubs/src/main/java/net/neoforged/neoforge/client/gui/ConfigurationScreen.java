// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.ConfigurationScreen (not NeoForge): the
// generic config screen; it lists every entry of each of the mod's configs with its current value.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        // This stub drops the parent screen, while NeoForge keeps it and returns to it when the
        // screen closes.
        super(Component.literal(container.getDisplayName() + " Configuration"));
        this.container = container;
    }

    public List<String> lines() {
        List<String> lines = new ArrayList<>(super.lines());
        for (ModConfig config : container.getConfigs()) {
            lines.add(config.getType() + " config (" + config.getFileName() + ")");
            String section = null;
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                String key = value.key();
                int dot = key.lastIndexOf('.');
                String parent = dot < 0 ? "" : key.substring(0, dot);
                if (!parent.equals(section)) lines.add("  [" + (section = parent) + "]");
                lines.add("    " + key.substring(dot + 1) + " = " + value.get() + (value.needsWorldRestart() ? "  (restart needed)" : ""));
            }
        }
        return lines;
    }
}

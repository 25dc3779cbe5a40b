// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (not the game): a titled screen
// that, with no display, is "drawn" as lines of text.
package net.minecraft.client.gui.screens;

import java.util.List;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public List<String> lines() {
        return List.of(title.getString());
    }
}

// Stand-in for Minecraft's net.minecraft.network.chat.Component (not the game): literal text or a
// translation key resolved through the loaded language files.
package net.minecraft.network.chat;

import standin.host.Lang;

public final class Component {
    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public String getString() {
        return translatable ? Lang.get(text) : text;
    }

    /**
     * Gives the resolved text, where the game's toString prints the component's structure instead.
     */
    public String toString() {
        return getString();
    }
}

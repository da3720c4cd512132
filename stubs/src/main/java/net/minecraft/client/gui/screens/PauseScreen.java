// Stand-in for Minecraft's PauseScreen: a screen of no kind the mod names.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen() { super(Component.translatable("menu.game")); }
}

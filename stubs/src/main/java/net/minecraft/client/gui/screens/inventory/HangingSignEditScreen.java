// Stand-in for Minecraft's HangingSignEditScreen: a screen where the player types text.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class HangingSignEditScreen extends Screen {
    public HangingSignEditScreen() { super(Component.translatable("hanging_sign.edit")); }
}

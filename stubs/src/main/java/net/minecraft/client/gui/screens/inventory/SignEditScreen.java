// Stand-in for Minecraft's SignEditScreen: a screen where the player types text.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SignEditScreen extends Screen {
    public SignEditScreen() { super(Component.translatable("sign.edit")); }
}

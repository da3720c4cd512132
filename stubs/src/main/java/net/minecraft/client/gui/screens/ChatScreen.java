// Stand-in for Minecraft's ChatScreen: its input line is focused as soon as it opens.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen() { super(Component.translatable("chat.editBox")); }

    @Override
    protected void init() {
        setFocused(addRenderableWidget(new EditBox(2, height - 14, width - 4, 12, Component.literal(""))));
    }
}

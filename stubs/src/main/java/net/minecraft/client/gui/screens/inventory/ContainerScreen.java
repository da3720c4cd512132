// Stand-in for Minecraft's ContainerScreen: a three-row chest.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;

public class ContainerScreen extends AbstractContainerScreen<Object> {
    public ContainerScreen() {
        super(Component.translatable("container.chest"));
        imageHeight = 168;
    }
}

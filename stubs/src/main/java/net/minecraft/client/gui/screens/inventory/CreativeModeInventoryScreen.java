// Stand-in for Minecraft's CreativeModeInventoryScreen: its search field is a child widget.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<Object> {
    private EditBox searchBox;

    public CreativeModeInventoryScreen(Player player) {
        super(Component.translatable("itemGroup.search"));
        imageWidth = 195;
        imageHeight = 136;
    }

    @Override
    protected void init() {
        super.init();
        searchBox = addRenderableWidget(new EditBox(leftPos + 82, topPos + 6, 80, 9, Component.literal("")));
    }

    /** Gives the search field focus, as clicking into it does. */
    public void focusSearch() { setFocused(searchBox); }
}

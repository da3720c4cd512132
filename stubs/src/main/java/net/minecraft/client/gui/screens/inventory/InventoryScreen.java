// Stand-in for Minecraft's InventoryScreen, with its recipe book (and that book's search field).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends AbstractContainerScreen<Object> {
    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();

    public InventoryScreen(Player player) { super(Component.translatable("container.inventory")); }

    /** Gives the recipe book's search field focus, as clicking into it does. */
    public void focusSearch() { recipeBookComponent.searchBox().setFocused(true); }
}

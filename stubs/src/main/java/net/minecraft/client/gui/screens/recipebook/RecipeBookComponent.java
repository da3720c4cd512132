// Stand-in for Minecraft's RecipeBookComponent: holds the recipe book's search field, which is no
// widget of the screen.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class RecipeBookComponent {
    private final EditBox searchBox = new EditBox(0, 0, 80, 14, Component.translatable("gui.recipebook.search_hint"));

    public EditBox searchBox() { return searchBox; }
}

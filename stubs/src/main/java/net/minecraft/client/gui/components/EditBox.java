// Stand-in for Minecraft's EditBox: a text field that is either focused or not.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    public EditBox(int x, int y, int w, int h, Component hint) {
        super(x, y, w, h, hint);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
        g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, 0xFF000000);
        // Draws only the hint; the game's field also keeps typed text.
        g.text(Minecraft.getInstance().font, getMessage().getString(), getX() + 3, getY() + (getHeight() - 8) / 2, 0xFF808080, false);
    }
}

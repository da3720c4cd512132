// Stand-in for Minecraft's AbstractContainerScreen: a centred panel at leftPos, topPos.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class AbstractContainerScreen<T> extends Screen {
    protected int imageWidth = 176, imageHeight = 166;
    protected int leftPos, topPos;

    protected AbstractContainerScreen(Component title) { super(title); }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        // A flat grey panel stands in for the background, slots and items that the real screen
        // draws.
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        g.text(font, title.getString(), leftPos + 8, topPos + 6, 0xFF404040, false);
        super.extractRenderState(g, mx, my, dt);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}

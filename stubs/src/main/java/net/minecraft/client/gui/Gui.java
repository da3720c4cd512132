// Stand-in for Minecraft's Gui: holds the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import standin.GameHooks;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }

    /** Opening a screen releases every KeyMapping, then runs init and the after-init hooks. */
    public void setScreen(Screen s) {
        screen = s;
        if (s == null) return;
        KeyMapping.releaseAll();
        s.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        for (GameHooks h : Minecraft.HOOKS) h.afterInit(minecraft, s);
    }
}

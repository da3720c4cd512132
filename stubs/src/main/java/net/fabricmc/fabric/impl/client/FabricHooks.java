// Stand-in for Fabric API's hooks into the client: fires its events from the game's hook points.
package net.fabricmc.fabric.impl.client;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import standin.GameHooks;

public final class FabricHooks implements GameHooks {
    /** A screen's own events start empty on each init, before AFTER_INIT runs. */
    @Override
    public void afterInit(Minecraft mc, Screen screen) {
        ScreenEvents.afterForeground(screen).listeners().clear();
        for (ScreenEvents.AfterInit l : List.copyOf(ScreenEvents.AFTER_INIT.listeners()))
            l.afterInit(mc, screen, screen.width, screen.height);
    }

    @Override
    public void afterRender(Screen screen, GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        for (ScreenEvents.AfterRender l : List.copyOf(ScreenEvents.afterForeground(screen).listeners()))
            l.afterRender(screen, g, mouseX, mouseY, delta);
    }

    @Override
    public void endTick(Minecraft mc) {
        for (ClientTickEvents.EndTick l : List.copyOf(ClientTickEvents.END_CLIENT_TICK.listeners()))
            l.onEndTick(mc);
    }
}

// Part of the stand-in game: the points where the loaders' stand-ins attach their events.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;

public interface GameHooks {
    /** After a screen was set and initialised. */
    default void afterInit(Minecraft mc, Screen screen) {}

    /** After the open screen drew a frame. */
    default void afterRender(Screen screen, GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {}

    /** After the player's input ticked. */
    default void afterInput(LocalPlayer player, ClientInput input) {}

    /** At the end of a client tick. */
    default void endTick(Minecraft mc) {}
}

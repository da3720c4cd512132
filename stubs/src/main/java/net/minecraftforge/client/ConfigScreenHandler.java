// Stand-in for Forge's ConfigScreenHandler: the extension point through which a mod gives the mod
// list its config screen.
package net.minecraftforge.client;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ConfigScreenHandler {
    /** Builds the config screen from the game and the mod list screen (its parent). */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {}

    private ConfigScreenHandler() {}
}

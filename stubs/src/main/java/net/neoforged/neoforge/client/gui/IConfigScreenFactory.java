// Stand-in for NeoForge's IConfigScreenFactory: the extension point through which a mod gives the
// mod list its config screen.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

@FunctionalInterface
public interface IConfigScreenFactory {
    /** Builds the config screen; modListScreen is its parent. */
    Screen createScreen(ModContainer container, Screen modListScreen);
}

// Part of the stand-in game: the player. Reads one command a line and acts as a person at the
// keyboard and mouse through java.awt.Robot (XTest), so every key and button goes through the X
// server and SDL; it waits until SDL reports each press or release.
package standin;

import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

public final class PlayerConsole {
    /**
     * Runs the console on standard input until it ends or "quit". configScreen builds the mod's
     * config screen, as the loader's mod list does, from the mod list screen as its parent.
     */
    public static void run(Function<Screen, Screen> configScreen) {
        throw new UnsupportedOperationException("not written yet");
    }

    private PlayerConsole() {}
}
